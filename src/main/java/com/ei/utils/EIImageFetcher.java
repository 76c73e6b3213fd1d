package com.ei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 
 * The class <b>EIImageFetcher</b> to fetch images from an Url and display them
 * 
 *
 */
@Deprecated
public class EIImageFetcher extends AsyncTask<String, Void, Bitmap> {
    /** The image view element */
    private final ImageView imageView;
    /** The URL to decode */
    private URL urlToDecode = null;
    /** The URL string to decode */
    private String urlStringToDecode = null;
	
	/**
	 * Instantiates a new ui image fetcher.
	 *
	 * @param display the ui image element which display the image
	 * @param url the url 
	 */
	public EIImageFetcher(ImageView display,URL url) {
	    this.imageView = display;
	    this.urlToDecode = url;
    }
	/**
	 * Instantiates a new ui image fetcher.
	 *
	 * @param display the ui image element which display the image
	 * @param url the url 
	 */
	public EIImageFetcher(ImageView display,String url){
	    this.imageView = display;
	    this.urlStringToDecode = url;
	}
	
	public void execute() {
	    // doInBackground ignores the string argument; the URL comes from the constructor.
	    execute("");
	}
	@Override
    protected Bitmap doInBackground(String... params) {
	    try{
	        if(this.urlToDecode == null){
	            // A URL object given to the constructor takes precedence over the string form.
	            this.urlToDecode = new URL(this.urlStringToDecode);
	        }
	        InputStream in = this.urlToDecode.openConnection().getInputStream();
	        return BitmapFactory.decodeStream(in);
        } catch(Exception e){
            Log.e(e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(result != null ){
            // Only a decoded bitmap with non-zero height is shown. On any failure the view keeps
            // its current image.
            if(result.getHeight()>0){
                imageView.setImageBitmap(result);
            }
        }
    }
	
}
