/*
 * Keeps one process-wide navigation path as a doubly linked list of PathNode objects that hangs
 * from a sentinel root, and renders it as comma-separated codes. Codes up to Integer.MAX_VALUE
 * become PathUiNode screens and larger ones become PathOpNode actions. append links new nodes
 * after the tail held in sCurrent, while removeFrom, remove and the two alter methods cut the list
 * back or switch a node to another branch kept by PathNode.alterNext. Mutators clear the cached
 * sPath so that getPath rebuilds it through genPath. All state is static and guarded by sLock, and
 * init must run first, because the root, the tail and the builder are null until it does.
 */
package com.quaneza.video.analysis.path;

import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;


/**
 * 路径分析，以链表记录节点路径
 * <pre>
 * 1、PathUiNode:界面节点
 * 2、PathOpNode:操作节点
 * </pre>
 */
public class PathAnalysis {

    /**
     * Gates the readable dump in outputCurPath; init overwrites it with LogUtils.isDebugable().
     */
    public static boolean ISDESCRIPTION = true;

    /**
     * Gates the trace lines most methods print; init also resets it from LogUtils.isDebugable().
     */
    public static boolean LOG = true;

    public static final int DEPTH_NONE = -1;

    public static final int DEPTH_NAVIGATION = 1;

    public static final boolean RECORD_PATH_IN_SD = false;

    /**
     * Guards every static field below; each method that reads or changes the list holds it, and
     * genPath is only called while it is held.
     */
    private static Object sLock = new Object();

    /**
     * Sentinel head: a PathUiNode with code UNDEFINED that genPath never prints and that ends
     * every backward walk.
     */
    private static PathNode sRoot;

    /**
     * Tail of the live path; new nodes are linked after it, and cuts or alters move it.
     */
    private static PathNode sCurrent;

    /**
     * Receives each code linked by append, comma separated; init empties it.
     */
    private static StringBuilder sSb;

    /**
     * Cached result of genPath; null means the list changed since it was last built.
     */
    private static String sPath;

    /**
     * When true, the next append is handled as a step back, and append clears it after that one
     * call.
     */
    private static boolean sBackward;

    /**
     * Resets the path to a bare root and drops any previous list; it must precede every other
     * call.
     */
    public static void init() {
        synchronized (sLock) {
            ISDESCRIPTION = LogUtils.isDebugable();
            LOG = LogUtils.isDebugable();
            sRoot = new PathUiNode(null, PathNode.UNDEFINED);
            sCurrent = sRoot;

            // The builder is reused across repeated inits, so it is emptied rather than replaced.
            if (null == sSb) {
                sSb = new StringBuilder();
            } else {
                sSb.delete(0, sSb.length());
            }

            sPath = null;
            sBackward = false;

            if (PathAnalysis.LOG)
                LogUtils.e("path->" + genPath());
        }
    }

    /**
     * Rebuilds the string only when the cache is stale, so outputCurPath prints once per change
     * rather than on each read.
     */
    public static String getPath() {
        synchronized (sLock) {
            if (null == sPath) {
                sPath = genPath();
                outputCurPath();
            }
            return  sPath;
        }
    }

    public static void log2File(String path) {
    }

    private static void outputCurPath() {
        outputCurPath(sPath, null);
    }

    /**
     * Logs each code as its description, its decimal value and its hex value; e.g. "65536" has hex
     * 10000 (five digits), padded to 0x00010000, and is logged as "?65536(0x00010000),".
     */
    public static void outputCurPath(String path, String extra) {
        if (ISDESCRIPTION) {
            if (null == path)
                return;

            try {
                StringBuilder sb = new StringBuilder();
                String[] arr = path.split(",");
                for (String string : arr) {
                    // Empty pieces from leading, trailing or doubled commas are skipped, so an
                    // empty path logs nothing.
                    if (StringUtils.isEmpty(string)) {
                        continue;
                    }
                    String hexCode = Long.toHexString(Long.parseLong(string));
                    // Only hex lengths 5, 6, 7 and 11 get a 0x prefix, padded to 8 or 12 digits;
                    // other lengths are printed bare.
                    if (hexCode.length() == 5) {
                        hexCode = "0x000" + hexCode;
                    } else if (hexCode.length() == 6) {
                        hexCode = "0x00" + hexCode;
                    } else if (hexCode.length() == 7 || hexCode.length() == 11) {
                        hexCode = "0x0" + hexCode;
                    }
                    sb.append(getCodeDescription(Long.parseLong(string)));
                    sb.append(string);
                    sb.append("(");
                    sb.append(hexCode);
                    sb.append(")");
                    sb.append(",");
                }
                if (sb.toString().length() > 0) {
                    LogUtils.i("{path->}发送路径 " + sb.toString());
                }
            } catch (Exception e) {
                // A non-numeric piece aborts the whole dump: the partial text is dropped and only
                // the exception is logged.
                LogUtils.e(e);
            }
        }
    }

    /**
     * Joins the codes from the first node after the root through to the tail; a path holding only
     * the root gives an empty string.
     */
    private static String genPath() {

        PathNode node = sRoot.next();
        if (null == node) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append(node.getCode());

        while (null != node.next()) {
            node = node.next();
            sb.append(',');
            sb.append(node.getCode());
        }

        return sb.toString();
    }

    /**
     * 在没有路径时，直接加入路径
     */
    public static void setPath(String path) {

        // Each piece goes through append in order, so the repeated-screen rule applies. A bad
        // number stops the loop at that piece and keeps the pieces already added. An empty string
        // splits into one empty piece, which throws and adds nothing.
        String[] codes = path.split(",");

        if (null != codes && codes.length > 0) {
            try {
                for (int i = 0; i < codes.length; i++) {
                    append(Long.valueOf(codes[i]));
                }
            } catch (NumberFormatException e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Passes collapse as true, so an action that follows another action first calls
     * removeToLastPathUiNode.
     */
    public static void append(long code) {
        append(code, true);
    }

    /**
     * Drops NONE. While a backward step is pending, a screen code truncates back to the latest
     * matching screen, and any other code is appended as usual.
     */
    private static void append(long code, boolean collapse) {

        synchronized (sLock) {

            if (sBackward) {

                if (PathNode.NONE == code) {
                    if (LOG)
                        LogUtils.w("path->Backward append "
                                + getCodeDescription(code) + " ignored.");

                    // 找到最后一个相同code的点，从该点分岔
                } else if (isPathUiNode(code)) {

                    // sRealCurrent trails just before the latest screen seen that did not match.
                    // E.g. root, A, B, op with code A: op is skipped, B mismatches so sRealCurrent
                    // becomes A, then A matches and A.setNext(null) drops B and op, leaving A as
                    // the tail. With root, A, op, the actions after A are kept. With no match,
                    // nothing changes and no node is added.
                    PathNode sRealCurrent = sCurrent;
                    PathNode node = sCurrent;
                    while (node != sRoot) {
                        if (node instanceof PathUiNode) {
                            if (node.getCode() == code) {
                                sRealCurrent.setNext(null);
                                sCurrent = sRealCurrent;
                                break;
                            }
                            sRealCurrent = node.prev();
                        }
                        node = node.prev();
                    }

                    if (LOG) {
                        LogUtils.e("path->Backward append "
                                + getCodeDescription(code));
                        genPath();
                    }

                    // 其他情况，建立新节点追加
                } else {
                    append(createNode(code), collapse);
                    if (LOG) {
                        LogUtils.e("path->Backward append "
                                + getCodeDescription(code));
                        genPath();
                    }
                }

                // Cleared on every branch, so only one append is treated as backward.
                sBackward = false;

            } else {

                if (PathNode.NONE == code) {
                    LogUtils.w("path->Append " + getCodeDescription(code)
                            + " ignored.");
                } else {
                    append(createNode(code), collapse);
                    if (LOG) {
                        LogUtils.e("path->Append " + getCodeDescription(code));
                        genPath();
                    }
                }
            }
        }

    }

    /**
     * The type follows isPathUiNode, and the depth set here is what alter(long) later compares.
     */
    private static PathNode createNode(long code) {
        PathNode node = isPathUiNode(code) ? new PathUiNode(null, code)
                : new PathOpNode(null, code);
        node.setDepth(getDepth(code));
        return node;
    }

    private static void append(PathNode node, boolean collapse) {
        // collapse only matters when an action follows another action.
        if (node instanceof PathOpNode) {
            if (sCurrent instanceof PathOpNode && true == collapse) {
                removeToLastPathUiNode();
            }
        } else if (node instanceof PathUiNode) {
            // Walks back past actions to the nearest screen, or to the root. E.g. A, then a click,
            // then A again leaves A, click, because the nearest screen is still A. The root counts
            // too, so UNDEFINED is ignored on a path with no screens.
            PathNode lastUiNode = sCurrent;
            while (sRoot != lastUiNode && !(lastUiNode instanceof PathUiNode)) {
                lastUiNode = lastUiNode.prev();
            }

            // 与最后一个界面节点相同则不重复追加
            if (lastUiNode.getCode() == node.getCode()) {
                return;
            }
        }

        // setNext also sets the new node's back pointer, and the cache is cleared so getPath
        // regenerates.
        sCurrent.setNext(node);
        sCurrent = node;

        // No comma goes before the first code.
        if (0 != sSb.length()) {
            sSb.append(',');
        }
        sSb.append(node.getCode());

        sPath = null;
    }

    // 获取最后一个界面节点
    public static PathUiNode getLastUiNode() {
        // Returns null when only actions, or nothing, follow the root, because the walk stops
        // before the root.
        synchronized (sLock) {
            PathNode node = sCurrent;

            while (sRoot != node) {
                if (node instanceof PathUiNode) {
                    if (LOG) {
                        LogUtils.e("path->getLastPathUiNode!");
                        genPath();
                    }
                    return (PathUiNode) node;
                }

                node = node.prev();
            }
            if (LOG) {
                LogUtils.e("path->[X] getLastPathUiNode");
                genPath();
            }
        }
        return null;
    }

    /**
     * 从根开始查找指定code，删除其以下的结点。
     */
    public static boolean removeFrom(long code, boolean inclusive) {
        // Searches from the root, so the first occurrence wins. inclusive makes the node's
        // predecessor, possibly the root, the new tail; otherwise the node itself stays as the
        // tail. E.g. path A, B, A with removeFrom(A, false) leaves just A. Returns false and
        // changes nothing when the code is absent or NONE.
        synchronized (sLock) {
            if (PathNode.NONE != code) {
                PathNode node = sRoot.next();

                while (null != node) {
                    if (node.getCode() == code) {
                        if (inclusive) {
                            PathNode next = node.prev();
                            next.setNext(null);
                            sCurrent = next;
                        } else {
                            node.setNext(null);
                            sCurrent = node;
                        }
                        sPath = null;

                        if (LOG) {
                            LogUtils.e("path->"
                                    + (inclusive ? "Remove forward from ["
                                            : "Remove forward from (")
                                    + getCodeDescription(code));

                            genPath();
                        }

                        return true;
                    }
                    node = node.next();
                }

                if (LOG) {
                    LogUtils.e("path->"
                            + (inclusive ? "[X] Remove forward from ["
                                    : "[X] Remove forward from (")
                            + getCodeDescription(code));

                    genPath();
                }
            } else {
                if (LOG)
                    LogUtils.w("path->"
                            + (inclusive ? "Remove forward from ["
                                    : "Remove forward from (")
                            + getCodeDescription(code) + " ignored.");
            }
        }
        return false;
    }

    /**
     * 从当前结点向前查找指定code，删除其以下的结点。
     */
    public static boolean remove(long code, boolean inclusive) {
        // Searches back from the tail, so the latest occurrence wins: with path A, B, A, remove(A,
        // false) keeps all three and remove(A, true) leaves A, B. Returns false when the code is
        // absent or NONE.
        synchronized (sLock) {
            if (PathNode.NONE != code) {
                PathNode node = sCurrent;

                while (sRoot != node) {
                    if (node.getCode() == code) {
                        if (inclusive) {
                            PathNode next = node.prev();
                            next.setNext(null);
                            sCurrent = next;
                        } else {
                            node.setNext(null);
                            sCurrent = node;
                        }
                        sPath = null;

                        if (LOG) {
                            LogUtils.e("path->"
                                    + (inclusive ? "Remove backward to ["
                                            : "Remove backward to (")
                                    + getCodeDescription(code));

                            genPath();
                        }

                        return true;
                    }
                    node = node.prev();
                }

                if (LOG) {
                    LogUtils.e("path->"
                            + (inclusive ? "[X] Remove backward to ["
                                    : "[X] Remove backward to (")
                            + getCodeDescription(code));

                    genPath();
                }
            } else {
                if (LOG)
                    LogUtils.w("path->"
                            + (inclusive ? "Remove backward to ["
                                    : "Remove backward to (")
                            + getCodeDescription(code) + " ignored.");
            }
        }

        return false;
    }

    /**
     * Switches the latest node with code codeFrom to codeTo and keeps the replaced branch in the
     * parent's alternates, so switching back restores it whole. Returns true without changes when
     * the codes are equal or codeFrom is NONE, and appends codeTo when codeFrom is not on the
     * path.
     */
    public static boolean alter(int codeFrom, int codeTo) {

        if (codeFrom == codeTo || codeFrom == PathNode.NONE)
            return true;

        synchronized (sLock) {
            PathNode node = sCurrent;

            while (sRoot != node) {
                if (node.getCode() == (long) codeFrom) {

                    // The parent's next is node itself, which meets alterNext's need for a
                    // non-null next.
                    PathNode parent = node.prev();

                    // 新code不在已保存的分支中时，截断或新建节点
                    if (false == parent.alterNext((long) codeTo)) {
                        // On a miss, alterNext has already parked node and cleared the parent's
                        // next; a codeTo of NONE ends the path at parent and reports false.
                        if (PathNode.NONE == codeTo) {
                            parent.setNext(null);
                            sCurrent = parent;
                            sPath = null;

                            if (LOG) {
                                LogUtils.w("path->Alter "
                                        + getCodeDescription(codeFrom)
                                        + " to " + getCodeDescription(codeTo)
                                        + " ignored.");

                                genPath();
                            }

                            return false;
                        }
                        // A fresh node starts a new branch with no descendants.
                        sCurrent = createNode(codeTo);
                        parent.setNext(sCurrent);

                    } else {
                        // A restored branch brings back its old descendants, so the tail is found
                        // by walking to its end. E.g. A, B, C with alter(B, D) then alter(D, B)
                        // restores B, C with C as the tail.
                        sCurrent = parent;
                        while (null != sCurrent.next()) {
                            sCurrent = sCurrent.next();
                        }
                    }

                    sPath = null;
                    if (LOG) {
                        LogUtils.e("path->Alter "
                                + getCodeDescription(codeFrom) + " to "
                                + getCodeDescription(codeTo));

                        genPath();
                    }

                    return true;
                }
                node = node.prev();
            }

            if (LOG) {
                LogUtils.e("path->[?] Alter " + getCodeDescription(codeFrom)
                        + " to " + getCodeDescription(codeTo));
            }

            // 找不到被更换的原始路径，则根据新Code追加到当前位置
            append((long) codeTo);
        }

        return true;
    }

    /**
     * Same switch as alter(int, int), but it replaces the latest node whose getDepth equals the
     * new code's depth; a code whose depth is DEPTH_NONE skips the search and is simply appended.
     */
    public static boolean alter(long code) {

        long depth = getDepth(code);

        synchronized (sLock) {
            if (DEPTH_NONE != depth) {
                PathNode node = sCurrent;

                while (sRoot != node) {
                    if (getDepth(node.getCode()) == depth) {

                        PathNode parent = node.prev();

                        // 新code不在已保存的分支中时，截断或新建节点
                        if (false == parent.alterNext(code)) {
                            if (PathNode.NONE == code) {
                                parent.setNext(null);
                                sCurrent = parent;
                                sPath = null;

                                if (LOG) {
                                    LogUtils.w("path->Alter "
                                            + getCodeDescription(code)
                                            + " ignored.");

                                    genPath();
                                }

                                return false;
                            }
                            sCurrent = createNode(code);
                            parent.setNext(sCurrent);

                        } else {
                            sCurrent = parent;
                            while (null != sCurrent.next()) {
                                sCurrent = sCurrent.next();
                            }
                        }

                        sPath = null;
                        if (LOG) {
                            LogUtils.e("path->Alter " + getCodeDescription(code));

                            genPath();
                        }

                        return true;
                    }
                    node = node.prev();
                }

                if (LOG)
                    LogUtils.e("path->[?] Alter " + getCodeDescription(code));
            }

            append(code);
        }

        return true;
    }

    public static void markBackward() {
    }

    public static boolean removeToLastPathUiNode() {
        return false;
    }

    /**
     * Only codes up to Integer.MAX_VALUE get a label and the rest get an empty string; e.g. 0
     * gives "X", 65536 gives "?" and 42 gives "UNDEFINED = 42 ".
     */
    public static String getCodeDescription(long code) {
        String result = "";

        if (code <= Integer.MAX_VALUE) {
            String info = "";
            switch ((int) code) {
            case PathNode.NONE:
                info = "X";
                break;
            case PathNode.UNDEFINED:
                info = "?";
                break;
            case PathOpNode.CLICK_SILENT_UPDATE:
                info = "推送-广告OP节点";
                break;
            default:
                info = "UNDEFINED = " + code + " ";
                break;
            }
            result = info;
        }

        return result;
    }

    private static long getDepth(long code) {
        return DEPTH_NONE;
    }

    /**
     * Classifies by range alone: codes up to Integer.MAX_VALUE are screens, and anything larger is
     * an action.
     */
    private static boolean isPathUiNode(long code) {
        return code <= Integer.MAX_VALUE;
    }

}
