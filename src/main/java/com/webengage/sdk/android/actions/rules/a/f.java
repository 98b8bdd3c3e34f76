package com.webengage.sdk.android.actions.rules.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each next() returns the substring between the next two indexes stored in h, in order.
 */
class f implements Iterator<Object> {
    private List<Integer> h;
    private String a = null;
    private int b = 0;
    private char c_2 = 0;
    private String d = "";
    private int e = 0;
    private int g;
    private int f;

    public f(String source) {
        this.a = source.trim();
        this.e = this.a.length();
        this.h = new ArrayList();
        b();
    }

    // Fills h with start/end index pairs: keyword matches outside quotes and the text between them.
    private void b() {
        StringBuilder strBuilder = new StringBuilder();
        this.g = 0;
        boolean inQuotes = false;
        int escapeSign = -1;

        while (this.g < this.a.length()) {
            strBuilder.setLength(0);
            this.f = this.g;
            int kStart = -1;
            int kLen = 0;

            while (this.f < this.a.length()) {
                this.c_2 = this.a.charAt(this.f);
                strBuilder.append(this.c_2);

                // A quote ends a quoted run only when it is not escaped. Scanning resumes after
                // it, because g is incremented at the end of the loop.
                if (this.c_2 == '\"' && escapeSign == -1 && inQuotes) {
                    inQuotes = false;
                    this.g = this.f;
                    break;
                }

                // Each backslash flips escapeSign between -1 and 1, so a pair of backslashes
                // cancels out. The character after an odd count clears the flag.
                if (this.c_2 == '\"' && escapeSign == 1) {
                    escapeSign = -1;
                } else if (strBuilder.toString().equals("\"") && escapeSign == -1 && !inQuotes) {
                    inQuotes = true;
                } else if (this.c_2 == '\\' && inQuotes) {
                    escapeSign *= -1;
                } else if (!inQuotes && c.a().h(strBuilder.toString())) {
                    kLen = strBuilder.length();
                    kStart = this.f;
                } else if (escapeSign == 1) {
                    escapeSign = -1;
                }
                this.f++;
            }

            // kStart is the last accepted end, so the longest match wins. Example: a match over
            // indexes 2–4 of "x and y" gives h = [0,2, 2,5], and the tail then adds [5,7].
            if (kStart != -1) {
                if (this.h.size() == 0) {
                    this.h.add(0);
                    this.h.add(kStart - kLen + 1);
                }

                if (this.h.size() > 0 && this.h.get(this.h.size() - 1) != kStart - kLen + 1) {
                    this.h.add(this.h.get(this.h.size() - 1));
                    this.h.add(kStart - kLen + 1);
                }
                this.h.add(kStart - kLen + 1);
                this.h.add(kStart + 1);
                this.g = kStart;
            }

            this.g++;
        }

        // With no match, the single pair [0, e] returns the whole trimmed string.
        if (this.h.size() == 0) {
            this.h.add(0);
            this.h.add(this.e);
        }

        if (this.h.size() > 0 && this.h.get(this.h.size() - 1) != this.e) {
            this.h.add(this.h.get(this.h.size() - 1));
            this.h.add(this.e);
        }
    }

    public String a() {
        // Each call consumes two entries. Calling past hasNext throws IndexOutOfBoundsException.
        this.d = this.a.substring(this.h.get(this.b++), this.h.get(this.b++));
        return this.d;
    }

    public boolean hasNext() {
        return this.b < this.h.size();
    }

    public Object next() {
        return a();
    }

    public void remove() {
    }
}
