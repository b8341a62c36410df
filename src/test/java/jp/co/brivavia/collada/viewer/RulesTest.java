/*
 * Tests the file rules directly, without the UI. These are the settings files and their defaults,
 * the access key history format, folder move, copy and delete, unzip, the .inf entry round trip, a
 * cut-off download, and the local keyword search. Writers get FOLDER while readers get the package
 * name, so each round trip shows both reach the same folder. The app folder is deleted after every
 * test, and TemporaryFolder holds the scratch files.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The file rules the lists and the viewer rest on: settings, the access key history, folders, zips and saved entries. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Must be the folder that getDataFolderPath builds from the package name, or values written
     * here would not be read back.
     */
    private static final String FOLDER = Device.APP_FOLDER.getPath();
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void clean() {
        Device.deleteAppFolder();
    }

    @Test
    public void settingsReadTheLiteralEmptyStringOrTheProAreaTabUntilSaved() {
        Device.deleteAppFolder();
        // assertSame checks the identity of the returned object, not only its text.
        assertSame("", FileOperationUtil.readConfigFile(context, context.getPackageName(), "lastAccessCode.txt"));
        // With no tab file, the default tab 3 comes back.
        assertEquals(3, FileOperationUtil.getTabPosition(context, "lastTabPosition.txt"));

        FileOperationUtil.writeConfigFile(context, FOLDER, "lastAccessCode.txt", "BUNJOUCHIB");
        FileOperationUtil.writeConfigFile(context, FOLDER, "lastTabPosition.txt", "1");
        assertEquals("BUNJOUCHIB", FileOperationUtil.readConfigFile(context, context.getPackageName(), "lastAccessCode.txt"));
        assertEquals(1, FileOperationUtil.getTabPosition(context, "lastTabPosition.txt"));

        // Non-numeric saved text also falls back to 3.
        FileOperationUtil.writeConfigFile(context, FOLDER, "lastTabPosition.txt", "x");
        assertEquals(3, FileOperationUtil.getTabPosition(context, "lastTabPosition.txt"));
    }

    @Test
    public void theAccessKeyHistoryKeepsItsOrderAndFolderNamesAndAddsNoKeyTwice() {
        ArrayList<AccessKeySet> saved = new ArrayList<>(Arrays.asList(
                new AccessKeySet("XTCRNEHFIN", "サンプル住宅展示場"), new AccessKeySet("BUNJOUCHIB", "")));
        FileOperationUtil.writeAccessKeyList(context, FOLDER, "AccessKeyList.txt", saved);

        ArrayList<AccessKeySet> read = new ArrayList<>();
        // The list is pre-filled, so the file's BUNJOUCHIB line is skipped and XTCRNEHFIN is
        // appended at index 1.
        read.add(new AccessKeySet("BUNJOUCHIB", ""));
        FileOperationUtil.readAccessKeyList(context, context.getPackageName(), "AccessKeyList.txt", read);

        assertEquals(2, read.size());
        assertEquals("XTCRNEHFIN", read.get(1).accessKey);
        assertEquals("サンプル住宅展示場", read.get(1).folderName);
    }

    @Test
    public void foldersAreMovedCopiedAndDeletedWithTheirContents() throws IOException {
        // The target's parent folder "files" does not exist yet, so fileMove must create it.
        File source = new File(temp.getRoot(), "melt/A001/300_iphonetemp");
        source.mkdirs();
        Files.write(new File(source, "house.dae").toPath(), "<COLLADA/>".getBytes(StandardCharsets.UTF_8));

        File target = new File(temp.getRoot(), "files/data");
        FileOperationUtil.fileMove(source.getPath(), target.getPath());
        assertTrue(new File(target, "house.dae").isFile());
        assertFalse(source.exists());
        try {
            // The source is gone now, so renameTo fails and fileMove throws.
            FileOperationUtil.fileMove(source.getPath(), target.getPath());
            fail("a missing folder cannot move");
        } catch (IOException expected) {
        }

        FileOperationUtil.copyFile(new File(target, "house.dae").getPath(), new File(temp.getRoot(), "copy.dae").getPath());
        assertEquals("<COLLADA/>", new String(Files.readAllBytes(new File(temp.getRoot(), "copy.dae").toPath()),
                StandardCharsets.UTF_8));
        try {
            // The absent source throws FileNotFoundException when the input stream opens.
            FileOperationUtil.copyFile(new File(temp.getRoot(), "none.png").getPath(), new File(temp.getRoot(), "x").getPath());
            fail("a missing thumbnail cannot be copied");
        } catch (FileNotFoundException expected) {
        }

        // Removes "files" together with the data folder and house.dae inside it.
        FileOperationUtil.delete(new File(temp.getRoot(), "files"));
        assertFalse(new File(temp.getRoot(), "files").exists());
    }

    @Test
    public void unzipRebuildsTheModelFoldersAndRefusesABrokenZip() throws IOException {
        File zip = new File(temp.getRoot(), "A001.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only a file entry is written, with no directory entries, so unzip must create
            // A001/300_iphonetemp itself.
            out.putNextEntry(new ZipEntry("A001/300_iphonetemp/Madori_1.png"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }
        File melt = new File(temp.getRoot(), "melt");

        assertTrue(ZipUtil.unzip(zip.getPath(), melt.getPath()));
        // The length of 3 matches the three bytes written into the entry.
        assertEquals(3, new File(melt, "A001/300_iphonetemp/Madori_1.png").length());

        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        File broken = new File(temp.getRoot(), "broken");
        // The return value for non-zip bytes is not asserted, only that nothing is extracted.
        ZipUtil.unzip(zip.getPath(), broken.getPath());
        assertFalse(new File(broken, "A001").exists());
        // An absent zip fails to open, so unzip returns false.
        assertFalse(ZipUtil.unzip(new File(temp.getRoot(), "none.zip").getPath(), broken.getPath()));
    }

    @Test
    public void aSavedEntryReadsBackWithItsCommentLinesAndFloorPlanFlag() throws IOException {
        DaeEntry entry = new DaeEntry();
        entry.setFileID("A001");
        entry.setName("海の見える家 01");
        entry.setNickName("設計室A");
        entry.setDataSize("3KB");
        entry.setDateText("2026/11/28");
        entry.setFolderName("");
        // The empty middle line checks that blank comment lines survive the round trip.
        entry.setComment("一行目\n\n三行目");
        entry.setReferenceURL("http://www.vendor.example/");
        // A flag of 1 reads back as hasFloorArrangement true.
        entry.setFloorArrangementFlag(1);
        File file = new File(temp.getRoot(), "A001.inf");
        ModelEntryFileWriter writer = new ModelEntryFileWriter(file);
        writer.write(entry);
        writer.close();

        ModelEntryFileReader reader = new ModelEntryFileReader(file);
        DaeEntry read = reader.readEntry();
        reader.close();

        assertEquals("海の見える家 01", read.getName());
        assertEquals("2026/11/28", read.getDateText());
        assertEquals("一行目\n\n三行目", read.getComment());
        assertEquals("http://www.vendor.example/", read.getReferenceURL());
        assertTrue(read.hasFloorArrangement());
    }

    @Test
    public void aDownloadCutOffMidwayFailsAndLeavesNoFile() throws Exception {
        File file = new File(temp.getRoot(), "A001.zip");
        // A loopback server on a free port with a backlog of 1 plays the download host.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // The header promises 100000 bytes, but only two body bytes follow.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n"
                            + "PK").getBytes(StandardCharsets.US_ASCII));
                    socket.getOutputStream().flush();
                    Thread.sleep(200);
                    // Linger on with a zero timeout makes the close at the end of the try reset
                    // the connection, so the client sees a broken stream rather than a normal end.
                    socket.setSoLinger(true, 0); // the connection drops
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            peer.start();

            // downloadFile must report false, and it must leave no partial file, as checked after
            // the try block.
            assertFalse(Downloader.downloadFile("http://127.0.0.1:" + server.getLocalPort() + "/A001.zip", file.getPath()));
            // Waits for the server thread before the try block closes the server socket.
            peer.join();
        }
        assertFalse(file.exists());
    }

    @Test
    public void aLocalSearchNeedsEveryKeywordInTheNameOrTheNick() {
        DaeEntry first = new DaeEntry();
        first.setName("平屋の家 02");
        first.setNickName("ホームプランナー");
        DaeEntry second = new DaeEntry();
        second.setName("海の見える家 01");
        second.setNickName("設計室A");
        ArrayList<DaeEntry> list = new ArrayList<>(Arrays.asList(first, second));

        // A full-width space separates keywords like an ASCII one. 家 is in the name and ホーム only
        // in the first nickname, so only the first entry matches.
        assertEquals(Arrays.asList(first), FileLeader.subList(list, "家　ホーム"));
        assertEquals(Arrays.asList(first, second), FileLeader.subList(list, "家"));
        // Studio is in neither name nor nickname, so no entry has every keyword.
        assertEquals(0, FileLeader.subList(list, "家 Studio").size());
        // An empty query matches nothing.
        assertEquals(0, FileLeader.subList(list, "").size());
    }
}
