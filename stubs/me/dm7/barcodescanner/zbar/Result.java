/*
 * Stand-in for Result of me.dm7.barcodescanner:zbar 1.8.4: the contents of a scanned code.
 */
package me.dm7.barcodescanner.zbar;

public class Result {

    private String mContents;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }
}
