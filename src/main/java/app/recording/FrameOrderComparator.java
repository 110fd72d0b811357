/*
 * Orders image files by the integer before the first dot in their names, so 2.jpg sorts before
 * 10.jpg, which plain string order would not do.
 */
package app.recording;

import java.io.File;
import java.util.Comparator;

public class FrameOrderComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        File aFile = (File) a;
        File bFile = (File) b;

        String aName = aFile.getName();
        String bName = bFile.getName();

        String[] aNameSplit = aName.split("\\.");
        String[] bNameSplit = bName.split("\\.");

        // A name without a numeric prefix throws NumberFormatException and aborts the sort.
        int aNumber = Integer.parseInt(aNameSplit[0]);
        int bNumber = Integer.parseInt(bNameSplit[0]);

        int delta = aNumber - bNumber;

        if (delta > 0) {
            return 1;
        } else if (delta == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}
