/*
 * Checks the FILE link type with a page built from literal JSON holding two rows whose links name
 * files, one directly in the public Downloads directory and one with a ../ path leading to its
 * parent. The same page JSON is written to both places, so the only difference between the two
 * taps is the path: the first must open the page read from the file, the second must open nothing.
 */
package com.ei.spidengine.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.ei.selfcare.LoggedInTestCase;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A FILE link opens the page read from a file in Downloads, without a call to the server. */
public class SpidMockerTest extends LoggedInTestCase {

    private static final String PAGE = "{'returnCode':0,'view':{'type':'DETAIL','title':'Maquettes','layout':'spid_page_detail',"
            + "'configurations':{'noMenu':'true'},'sections':[{'items':["
            + "{'layout':'item_generic_simple','outputs':[{'type':'LABEL','position':'title','value':'Page locale'}],"
            + "'link':{'url':'maquette.json','type':'FILE'}},"
            + "{'layout':'item_generic_simple','outputs':[{'type':'LABEL','position':'title','value':'Hors du dossier'}],"
            + "'link':{'url':'../maquette.json','type':'FILE'}}]}]}}";

    @Test
    public void fileLinkReadsThePageFromDownloads() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        String mocked = "{'returnCode':0,'view':{'type':'DETAIL','title':'Depuis le fichier','layout':'spid_page_detail',"
                + "'sections':[{'items':[{'layout':'item_generic_simple','outputs':[{'type':'LABEL','position':'title','value':'Lu'}]}]}]}}";
        // The file gets double quotes, since it is read and parsed as real JSON.
        Files.write(new File(downloads, "maquette.json").toPath(), mocked.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // A copy is put in the parent too, so a refusal cannot come from a missing file.
        Files.write(new File(downloads.getParentFile(), "maquette.json").toPath(), mocked.replace('\'', '"').getBytes(StandardCharsets.UTF_8));

        Activity page = openPage(PAGE);
        click(page, "Page locale");
        Activity mockedPage = openNext();
        assertEquals("Depuis le fichier", mockedPage.getTitle().toString());
        assertEquals("Lu", texts(mockedPage.findViewById(android.R.id.content), "title").get(0));

        // A name leading out of Downloads is refused: no page opens.
        click(page, "Hors du dossier");
        // Idling first lets any pending load finish, so an empty started-activity queue means
        // nothing opened rather than nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
