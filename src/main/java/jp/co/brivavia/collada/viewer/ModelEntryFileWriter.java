/*
 * Writes one model entry as newline-ended fields in a fixed order. The comment sits between a
 * commentStart line and a commentEnd line, and the floor-arrangement flag comes last as 1 or 0, in
 * the order ModelEntryFileReader reads back.
 */
package jp.co.brivavia.collada.viewer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ModelEntryFileWriter extends BufferedWriter {

    public ModelEntryFileWriter(File file) throws IOException {

        super(new FileWriter(file));
    }

    public void write(DaeEntry entry) throws IOException {

        write(entry.getFileID() + "\n");
        write(entry.getName() + "\n");
        write(entry.getDateText() + "\n");
        write(entry.getNickName() + "\n");
        write(entry.getDataSize() + "\n");
        write(entry.getFolderName() + "\n");
        write("commentStart" + "\n");
        write(entry.getComment() + "\n");
        write("commentEnd" + "\n");
        write(entry.getReferenceURL() + "\n");
        write(entry.hasFloorArrangement() ? "1\n" : "0\n");
    }
}
