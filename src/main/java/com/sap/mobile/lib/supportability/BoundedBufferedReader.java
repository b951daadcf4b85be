package com.sap.mobile.lib.supportability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Overrides <code>BufferedReader.readLine()</code> to introduce a safety bound, if somehow the log data is so big that
 * it might not even fit into the heap.
 */
@SuppressWarnings("JavadocReference")
public class BoundedBufferedReader extends BufferedReader
{
    /** Character buffer size for reading lines */
    private static final int LINE_BUF_SIZE = 1024;

    /** Maximum line size expressed in characters */
    private static final int MAX_LINE_SIZE = 50 * 1024;

    /** Queues finished lines that were read together with the line currently returned. */
    private List<String> finishedLineQueue;

    /** Stores a line that hasn't been finished yet. */
    private StringBuilder unfinishedLine;

    /** Set when the last chunk ended with '\r', so a '\n' starting the next chunk belongs to that terminator. */
    private boolean skipLineFeed;

    public BoundedBufferedReader(Reader in)
    {
        super(in);
    }

    public BoundedBufferedReader(Reader in, int sz)
    {
        super(in, sz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String readLine() throws IOException
    {
        // Lines already completed by an earlier chunk are returned first, in the order they were
        // read, before any more input is consumed.
        if (finishedLineQueue != null && !finishedLineQueue.isEmpty())
        {
            Iterator<String> it = finishedLineQueue.iterator();
            String result = it.next();
            it.remove();
            return result;
        }

        // Input is read in chunks of up to 1024 characters, and one chunk can hold several lines.
        // The first complete line is returned and the rest are queued, so this reader holds state
        // between calls.
        char[] buff = new char[LINE_BUF_SIZE];
        int nChars;

        while ((nChars = super.read(buff)) >= 0)
        {
            int lineStart = (skipLineFeed && nChars > 0 && buff[0] == '\n') ? 1 : 0;
            if (nChars > 0)
                skipLineFeed = false;
            String finishedLine = null;

            for (int i = lineStart; i <= nChars; i++) // note the equal sign. That's used to combine "unfinishedLine" and last "buff".
            {
                // This is the length of the text from the current line start up to index i, not
                // counting the terminator.
                int lineLen = i - lineStart;
                if (i < nChars)
                {
                    if (buff[i] == '\n' || buff[i] == '\r') // line finished
                    {
                        String currentLine = new String(buff, lineStart, lineLen);
                        if (unfinishedLine != null)
                        {
                            // The limit applies to the whole joined line, so a line built from
                            // several chunks fails once it passes 50 * 1024 = 51200 characters.
                            if (unfinishedLine.length() + lineLen > MAX_LINE_SIZE)
                                throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");

                            unfinishedLine.append(currentLine);
                            finishedLine = unfinishedLine.toString();
                            unfinishedLine = null;
                        }
                        else if (finishedLine == null)
                            finishedLine = currentLine;
                        else
                        {
                            if (finishedLineQueue == null)
                                finishedLineQueue = new LinkedList<String>();
                            finishedLineQueue.add(currentLine);
                        }

                        // When '\r' is followed by '\n' in the same chunk, both characters are
                        // skipped as one terminator.
                        if (buff[i] == '\r' && i + 1 < nChars && buff[i + 1] == '\n')
                            lineStart = ++i + 1;
                        else
                            lineStart = i + 1;
                        skipLineFeed = buff[i] == '\r' && i + 1 == nChars;
                    }
                }
                else if (lineLen > 0) // handle the unfinished line of the last buffer
                {
                    if (unfinishedLine == null)
                        unfinishedLine = new StringBuilder();

                    // Text after the last terminator in a chunk is kept and joined with the next
                    // chunk.
                    if (unfinishedLine.length() + lineLen > MAX_LINE_SIZE)
                        throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");

                    unfinishedLine.append(buff, lineStart, lineLen);
                }
            }

            // If this chunk completed no line, the loop reads further chunks and keeps adding to
            // the unfinished line.
            if (finishedLine != null)
                return finishedLine;

            // else read the next buffer
        }

        // At end of input, a last line without a terminator is still returned. Null is returned
        // only when nothing is left.
        if (unfinishedLine != null)
        {
            String result = unfinishedLine.toString();
            unfinishedLine = null;
            return result;
        }
        else
            // really the end
            return null;
    }
}
