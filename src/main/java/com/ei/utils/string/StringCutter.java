/*
 * Splits text into lines that fit a pixel width measured with a Paint, filling each line with
 * words greedily. Every word is measured once first. A line is then grown word by word,
 * re-measured after each addition, and emitted when the next word would not fit. The final word is
 * handled after the loop.
 */
package com.ei.utils.string;

import android.graphics.Paint;

public class StringCutter {

    public static CuttedStringHolder cutString(String string, int maximumWidth, Paint paint){
        CuttedStringHolder holder = new CuttedStringHolder(string);
        // Per-word widths let each fit check add a word's width to the current line's width.
        computeAllStringsLength(holder, paint);
        MeasuredString current = new MeasuredString();
        int i = 0;
        // Widths 20, 20, 20 with limit 50: "ab" (20), then "ab cd" re-measured with its space
        // (45); the last word fails 45 + 20 < 50, so the lines are "ab cd" and "ef".
        for(; i < holder.words.size() - 1; i++){
            // Strict less-than, so a line that would exactly reach maximumWidth is broken.
            if(current.length + holder.words.get(i).length < maximumWidth){
                if(i != 0){
                    current.string += " " + holder.words.get(i).string;
                } else {
                    current.string = holder.words.get(i).string;
                }
                current.length = computeLength(current.string, paint);
            } else {
                holder.cuttedStrings.add(current.string);
                current = holder.words.get(i);
            }
        }

        if(i == 0){
            // A single word is the only line, with no space before it.
            holder.cuttedStrings.add(holder.words.get(i).string);
        } else if(current.length + holder.words.get(i).length < maximumWidth){
            current.string += " " + holder.words.get(i).string;
            holder.cuttedStrings.add(current.string);
        } else {
            holder.cuttedStrings.add(current.string);
            holder.cuttedStrings.add(holder.words.get(i).string);
        }

        return holder;
    }

    private static int computeLength(String string, Paint paint){
        // The float width is truncated toward zero, so 19.8 becomes 19.
        return (int) paint.measureText(string);
    }

    private static void computeAllStringsLength(CuttedStringHolder holder, Paint paint){
        for(MeasuredString ms : holder.words){
            ms.length = computeLength(ms.string, paint);
        }
    }

}
