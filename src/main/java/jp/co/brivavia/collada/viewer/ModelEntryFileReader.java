package jp.co.brivavia.collada.viewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ModelEntryFileReader extends BufferedReader {

    public ModelEntryFileReader(File file) throws FileNotFoundException {

        super(new FileReader(file));
    }

    /**
     * Reads one record in the exact line order written by ModelEntryFileWriter.write.
     */
    public DaeEntry readEntry() throws IOException {

        DaeEntry entry = new DaeEntry();
        entry.setFileID(readLine());
        entry.setName(readLine());
        entry.setDateText(readLine());
        entry.setNickName(readLine());
        entry.setDataSize(readLine());
        entry.setFolderName(readLine());
        StringBuilder sb = new StringBuilder();
        String rowString = readLine();
        // If the marker is missing, that line is used up and the comment stays empty. The end of
        // the file ends the comment as its end marker does.
        if("commentStart".equals(rowString)){
        	while(true){
        		String text = readLine();
        		if(text == null || text.equals("commentEnd")){
        			break;
        		}
        		if(text.length() == 0){
        		    sb.append("\n");
        		} else {
        		    sb.append(text +"\n");
        		}
        	}
        	// The writer ends the comment with one "\n" of its own, so a stored comment "a" is
        	// read back as "a".
        	if(sb.length() > 0){
        		sb.setLength(sb.length() - 1);
        	}
        }
        entry.setComment(sb.toString());
        entry.setReferenceURL(readLine());
        String flag =readLine();
        // A missing or empty flag line reads as 0; any non-numeric text throws
        // NumberFormatException.
        if(flag == null || flag.length() == 0){
			entry.setFloorArrangementFlag(0);
		}else{
			entry.setFloorArrangementFlag(Integer.parseInt(flag));
		}
        return entry;
    }

}
