/*
 * Keeps one list of feed entities in a static field and mirrors it to the app-private file
 * "otherFeed" through Java serialization. getOtherFeed reads the file only while the field is
 * null, so after the first successful load or any replaceOtherFeed call, later reads come from
 * memory. replaceOtherFeed sets the memory copy first, then writes the file.
 */
package com.calvorix.dao;

import android.content.Context;

import com.calvorix.datamodel.EntityFields;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedDao {

    private static List<? extends EntityFields> sOtherFeed;

    public static List<? extends EntityFields> getOtherFeed(Context c) {
        if (sOtherFeed == null) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = c.getApplicationContext().openFileInput("otherFeed");
                ois = new ObjectInputStream(fis);
                // Unchecked cast; if reading fails the field stays null, so the next call tries
                // the file again.
                sOtherFeed = (ArrayList<? extends EntityFields>) ois.readObject();

            } catch (FileNotFoundException e) {
                // No saved feed yet
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream also closes the file stream under it, so the file
                // stream is closed directly only when wrapping it failed.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }
        return sOtherFeed;
    }

    public static void replaceOtherFeed(Context c, List<? extends EntityFields> otherFeed) {
        // The memory copy is replaced even if the write below fails.
        sOtherFeed = otherFeed;
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fos = c.openFileOutput("otherFeed", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(otherFeed);
            fos.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }
    }
}
