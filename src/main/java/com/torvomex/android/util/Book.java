package com.torvomex.android.util;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Book buffer for immutable contents.
 *
 * @see Assistant#splitString(String, int, Paint)
 */

public class Book
{
    private ArrayList lines;
    private int linesPerPage;
    private int pageCount;

    /**
     * Constructor of class Book.
     *
     * @param text      The text to read.
     * @param canvasW   The width of the device's Canvas.
     * @param canvasH   The height of the device's Canvas.
     * @param vertSpace The vertical spacing of the Canvas.
     * @param paint     A Paint to get FontMetrics.
     */
    public Book(String text, int canvasW, int canvasH, int vertSpace, Paint paint)
    {
        lines = Assistant.splitString(text, canvasW, paint);
        linesPerPage = (vertSpace + canvasH) / (paint.getFontMetricsInt(paint.getFontMetricsInt()) + vertSpace);
        if (linesPerPage <= 0)
        {
            // When no line fits there are no pages, so getPage always throws.
            pageCount = 0;
            lines = null;
        }
        else
        {
            // Ceiling of lines / linesPerPage, but at least 1, so empty text still has one empty
            // page.
            pageCount = Math.max(1, (lines.size() - 1) / linesPerPage + 1);
        }
    }

    @Override
    public boolean equals(Object reference)
    {
        if (reference instanceof Book)
        {
            Book book = (Book)reference;
            // When no line fits, pageCount is 0 and lines is null, so equal counts null both.
            if (linesPerPage == book.linesPerPage && pageCount == book.pageCount &&
                (lines == null || lines.size() == book.lines.size()))
            {
                for (int i = 0; lines != null && i < lines.size(); i++)
                {
                    if (!((String)lines.get(i)).equals(book.lines.get(i)))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Get elements of a page.
     *
     * @param pageNumber The serial number of the page. It begins from 1.
     * @return A String Textual content of a page. The first line considered as element 0.
     * @throws IllegalArgumentException if the pageNumber argument is beyond the range.
     */
    public String[] getPage(int pageNumber) throws IllegalArgumentException
    {
        if (pageNumber < 1 || pageNumber > pageCount)
        {
            throw new IllegalArgumentException();
        }
        int indexBegin = (pageNumber - 1) * linesPerPage;
        int indexEnd = Math.min(lines.size(), linesPerPage * pageNumber);
        String[] page = new String[indexEnd - indexBegin];
        for (int i = 0; i < page.length; i++)
        {
            page[i] = (String)lines.get(i + indexBegin);
        }
        return page;
    }

    public int totalPages()
    {
        return pageCount;
    }
}
