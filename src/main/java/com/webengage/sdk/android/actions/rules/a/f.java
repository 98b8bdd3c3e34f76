package com.webengage.sdk.android.actions.rules.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each next() returns the substring between the next two indexes stored in bounds, in order.
 */
class f implements Iterator<Object> {
    private List<Integer> bounds;
    private String source = null;
    private int nextBound = 0;
    private char current = 0;
    private String token = "";
    private int length = 0;
    private int start;
    private int position;

    public f(String source) {
        this.source = source.trim();
        this.length = this.source.length();
        this.bounds = new ArrayList();
        b();
    }

    // Fills bounds with start/end index pairs: keyword matches outside quotes and the text between them.
    private void b() {
        StringBuilder strBuilder = new StringBuilder();
        this.start = 0;
        boolean inQuotes = false;
        int escapeSign = -1;

        while (this.start < this.source.length()) {
            strBuilder.setLength(0);
            this.position = this.start;
            int kStart = -1;
            int kLen = 0;

            while (this.position < this.source.length()) {
                this.current = this.source.charAt(this.position);
                strBuilder.append(this.current);

                // A quote ends a quoted run only when it is not escaped. Scanning resumes after
                // it, because start is incremented at the end of the loop.
                if (this.current == '\"' && escapeSign == -1 && inQuotes) {
                    inQuotes = false;
                    this.start = this.position;
                    break;
                }

                // Each backslash flips escapeSign between -1 and 1, so a pair of backslashes
                // cancels out. The character after an odd count clears the flag.
                if (escapeSign == 1) {
                    escapeSign = -1;
                } else if (strBuilder.toString().equals("\"") && escapeSign == -1 && !inQuotes) {
                    inQuotes = true;
                } else if (this.current == '\\' && inQuotes) {
                    escapeSign *= -1;
                } else if (!inQuotes && c.a().h(strBuilder.toString())) {
                    kLen = strBuilder.length();
                    kStart = this.position;
                }
                this.position++;
            }

            // kStart is the last accepted end, so the longest match wins. Example: a match over
            // indexes 2–4 of "x and y" gives bounds = [0,2, 2,5], and the tail then adds [5,7].
            if (kStart != -1) {
                if (this.bounds.size() == 0) {
                    this.bounds.add(0);
                    this.bounds.add(kStart - kLen + 1);
                }

                if (this.bounds.size() > 0 && this.bounds.get(this.bounds.size() - 1) != kStart - kLen + 1) {
                    this.bounds.add(this.bounds.get(this.bounds.size() - 1));
                    this.bounds.add(kStart - kLen + 1);
                }
                this.bounds.add(kStart - kLen + 1);
                this.bounds.add(kStart + 1);
                this.start = kStart;
            }

            this.start++;
        }

        // With no match, the single pair [0, length] returns the whole trimmed string.
        if (this.bounds.size() == 0) {
            this.bounds.add(0);
            this.bounds.add(this.length);
        }

        if (this.bounds.size() > 0 && this.bounds.get(this.bounds.size() - 1) != this.length) {
            this.bounds.add(this.bounds.get(this.bounds.size() - 1));
            this.bounds.add(this.length);
        }
    }

    public String a() {
        // Each call consumes two entries. Calling past hasNext throws IndexOutOfBoundsException.
        this.token = this.source.substring(this.bounds.get(this.nextBound++), this.bounds.get(this.nextBound++));
        return this.token;
    }

    public boolean hasNext() {
        return this.nextBound < this.bounds.size();
    }

    public Object next() {
        return a();
    }

    public void remove() {
    }
}
