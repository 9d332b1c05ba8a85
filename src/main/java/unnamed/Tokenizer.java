/*
 * Splits a string into tokens at any character of a delimiter set and also serves them as an
 * Enumeration. hasMoreTokens stores where the next token starts in markPosition, so the following
 * nextToken reuses that position instead of skipping delimiters again, then clears the mark. With
 * returnDelims each delimiter character comes back as a one-character token. countTokens scans
 * forward from the current position without moving it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Tokenizer implements Enumeration
{
    private int     position = 0;
    private int     markPosition = -1;
    private int     length;
    private boolean returnDelims;
    private boolean peeked = false;
    
    private String  text;
    private String  delimiters;
    /**
     * The highest delimiter character; any character above it is known not to be a delimiter
     * without searching the delimiter string.
     */
    private char    maxDelimiter;

    private void computeMaxDelimiter()
    {
        if (delimiters == null)
        {
            maxDelimiter = 0;
            
            return;
        }
        
        int m = 0;

        for (int i = 0; i < delimiters.length(); i++)
        {
            int c = delimiters.charAt(i);
            
            if (m < c)
            {
                m = c;
            }
        }
        
        maxDelimiter = (char) m;
    }

    public Tokenizer(String str, String delim, boolean returnDelims)
    {
        text = str;
        length = str.length();
        delimiters = delim;
        this.returnDelims = returnDelims;
        computeMaxDelimiter();
    }

    public Tokenizer(String str, String delim)
    {
        this(str, delim, false);
    }

    public Tokenizer(String str)
    {
        this(str, " \t\n\r\f", false);
    }

    /**
     * With returnDelims set nothing is skipped, so delimiters stay in place to be returned as
     * tokens.
     */
    private int skipDelimiters(int startPos)
    {
        if (delimiters == null)
        {
            throw new NullPointerException();
        }
        
        int position = startPos;
        
        while (!returnDelims && position < length)
        {
            char c = text.charAt(position);
            
            if ((c > maxDelimiter) || (delimiters.indexOf(c) < 0))
            {
                break;
            }
            
            position++;
        }
        
        return position;
    }

    private int scanToken(int startPos)
    {
        int position = startPos;
        
        while (position < length)
        {
            char c = text.charAt(position);
            
            if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0))
            {
                break;
            }
            
            position++;
        }
        
        // In returnDelims mode a token that starts on a delimiter is that single character, e.g.
        // "a,b" split on "," gives "a", ",", "b".
        if (returnDelims && (startPos == position))
        {
            char c = text.charAt(position);
            
            if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0))
            {
                position++;
            }
        }
        
        return position;
    }

    public final boolean hasMoreTokens()
    {
        markPosition = skipDelimiters(position);
        
        if (markPosition < length)
        {
            return true;
        }
        
        return false;
    }

    public final String nextToken()
    {
        position = (markPosition >= 0 && !peeked) ? markPosition : skipDelimiters(position);
        peeked = false;
        markPosition = -1;
        
        if (position >= length)
        {
            throw new NoSuchElementException();
        }
        
        int start = position;
        
        position = scanToken(position);
        
        return text.substring(start, position);
    }

    public final Object nextElement()
    {
        return nextToken();
    }

    public final boolean hasMoreElements()
    {
        return hasMoreTokens();
    }

    /**
     * Adjacent delimiters produce no empty tokens, e.g. "a;;b;" split on ";" counts 2; the scan
     * uses a local position, so later calls to nextToken are not affected.
     */
    public final int countTokens()
    {
        int count = 0;
        int currpos = position;
        int start;

        while (currpos < length)
        {
            start = skipDelimiters(currpos);
            
            if (start >= length)
            {
                break;
            }
            
            currpos = scanToken(start);
            count++;
        }
        
        return count;
    }
}
