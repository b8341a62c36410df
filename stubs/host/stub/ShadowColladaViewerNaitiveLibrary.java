/*
 * Stand-in for the native renderer library libColladaViewer, as a Robolectric shadow of
 * ColladaViewerNaitiveLibrary (named in robolectric.properties). It replaces the static block
 * that loads the library and keeps the state a renderer keeps: the data folder, the loaded model,
 * the current camera, the wall mode, the joypad direction and the lighting. It draws nothing.
 *
 * nativeInitCOLLADA takes the data folder and reads the scene of <data folder>/data/house.dae, when
 * there is one; nativeInitByDAE reads it again as the model to draw. Camera 0 is the free view, then one camera
 * per node of the scene that holds an instance_camera, with the node's name and position, looking
 * along +y, on floor 1. The layout's bounding box is the x/y extent of the positions that the
 * meshes' POSITION inputs name.
 * A .3dp model has no format this stand-in can read: it has the free view only.
 */
package stub;

import jp.co.brivavia.collada.viewer.ColladaViewerNaitiveLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

@Implements(ColladaViewerNaitiveLibrary.class)
public class ShadowColladaViewerNaitiveLibrary {
    private static final String FREE_VIEW = "フリービュー";

    public static String dataFolder;
    public static String loadedModel;
    public static boolean tablet;
    public static int width;
    public static int height;
    public static int currentCamera;
    public static int wallMode;
    public static int padDirection;
    public static boolean lighting = true;
    public static float zoom;
    public static int moveX;
    public static int moveY;
    public static int frames;
    private static final List<String> cameraNames = new ArrayList<>();
    /** Six floats a camera: x, y, direction x, direction y, floor, camera id. */
    private static final List<float[]> cameras = new ArrayList<>();
    private static float[] boundingBox = {0, 0, 1, 1};

    @Resetter
    public static void reset() {
        dataFolder = null;
        tablet = false;
        width = height = frames = moveX = moveY = wallMode = padDirection = 0;
        lighting = true;
        zoom = 0;
        nativeClearScene();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int nativeInitCOLLADA(String fileData) {
        dataFolder = fileData;
        return readScene() ? 0 : 1;
    }

    @Implementation
    protected static void nativeClearScene() {
        loadedModel = null;
        currentCamera = 0;
        cameraNames.clear();
        cameras.clear();
        cameraNames.add(FREE_VIEW);
        boundingBox = new float[] {0, 0, 1, 1};
    }

    @Implementation
    protected static void nativeSetTabletFlag(boolean isTablet) {
        tablet = isTablet;
    }

    @Implementation
    protected static void nativeInitByDAE() {
        if (readScene()) {
            loadedModel = new File(dataFolder, "data/house.dae").getPath();
        }
    }

    /** Reads the cameras and the layout's bounding box of house.dae; false when it can't. */
    private static boolean readScene() {
        nativeClearScene();
        File file = new File(dataFolder, "data/house.dae");
        Document dom;
        try {
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            return false;
        }
        NodeList nodes = dom.getElementsByTagName("node");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);
            if (node.getElementsByTagName("instance_camera").getLength() > 0) {
                float[] position = position(node);
                cameras.add(new float[] {position[0], position[1], 0, 1, 1, cameraNames.size()});
                cameraNames.add(node.getAttribute("name"));
            }
        }
        // each mesh's <vertices> names its positions' source with a POSITION input
        Set<String> positionSources = new HashSet<>();
        NodeList inputs = dom.getElementsByTagName("input");
        for (int i = 0; i < inputs.getLength(); i++) {
            Element input = (Element) inputs.item(i);
            if (input.getAttribute("semantic").equals("POSITION")) {
                positionSources.add(input.getAttribute("source").replaceFirst("^#", ""));
            }
        }
        NodeList arrays = dom.getElementsByTagName("float_array");
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < arrays.getLength(); i++) {
            Node source = arrays.item(i).getParentNode();
            if (positionSources.contains(((Element) source).getAttribute("id"))) {
                float[] values = floats(arrays.item(i).getTextContent());
                for (int v = 0; v + 1 < values.length; v += 3) {
                    box[0] = Math.min(box[0], values[v]);
                    box[1] = Math.min(box[1], values[v + 1]);
                    box[2] = Math.max(box[2], values[v]);
                    box[3] = Math.max(box[3], values[v + 1]);
                }
            }
        }
        if (box[0] <= box[2]) {
            boundingBox = box;
        }
        return true;
    }

    /** The node's translate, or the translation column of its matrix. */
    private static float[] position(Element node) {
        NodeList translate = node.getElementsByTagName("translate");
        if (translate.getLength() > 0) {
            return floats(translate.item(0).getTextContent());
        }
        NodeList matrix = node.getElementsByTagName("matrix");
        if (matrix.getLength() > 0) {
            float[] m = floats(matrix.item(0).getTextContent());
            return new float[] {m[3], m[7], m[11]};
        }
        return new float[3];
    }

    private static float[] floats(String text) {
        String[] parts = text.trim().split("\\s+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }

    @Implementation
    protected static void nativeInitBy3DP(boolean isItemMode) {
        nativeClearScene();
        loadedModel = new File(dataFolder, "data/house.3dp").getPath();
    }

    @Implementation
    protected static void nativeResize(int w, int h) {
        width = w;
        height = h;
    }

    @Implementation
    protected static void nativeRender(int x, int y) {
        frames++;
    }

    @Implementation
    protected static void nativeTouchEventZoom(float zoomValue) {
        zoom += zoomValue;
    }

    @Implementation
    protected static void nativeTouchEventSingleMove(int x, int y) {
        moveX += x;
        moveY += y;
    }

    @Implementation
    protected static void nativeTouchEventMultiMove(int x, int y) {
        moveX += x;
        moveY += y;
    }

    @Implementation
    protected static void nativeTouchEventCircleTouch(int mode, float x, float y) {
        padDirection = mode;
    }

    @Implementation
    protected static void nativeSetLighting(boolean state) {
        lighting = state;
    }

    @Implementation
    protected static void nativeSetWallMode(int mode) {
        wallMode = mode;
    }

    @Implementation
    protected static float[] nativeGetLayoutBoundingBox() {
        return boundingBox.clone();
    }

    @Implementation
    protected static int nativeGetCameraListNum() {
        return cameraNames.size();
    }

    @Implementation
    protected static String nativeGetCameraName(int no) {
        return no >= 0 && no < cameraNames.size() ? cameraNames.get(no) : "";
    }

    @Implementation
    protected static byte[] nativeGetCameraNameByteArray(int no) {
        return nativeGetCameraName(no).getBytes(Charset.forName("MS932"));
    }

    @Implementation
    protected static float[] nativeGetCameraInformation() {
        float[] information = new float[cameras.size() * 6];
        for (int i = 0; i < cameras.size(); i++) {
            System.arraycopy(cameras.get(i), 0, information, i * 6, 6);
        }
        return information;
    }

    @Implementation
    protected static int nativeSetCamera(int cameraId) {
        if (cameraId < 0 || cameraId >= cameraNames.size()) {
            return 1;
        }
        currentCamera = cameraId;
        return 0;
    }
}
