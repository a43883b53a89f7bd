/*
 * Stand-in for the RichEditor2 fork of richeditor-android: the served RichEditor plus the members
 * the app calls that it lacks (full justification, an image insert by size, decoration states
 * reported as RichEditor2.Type).
 */
package jp.wasabeef.richeditor;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class RichEditor2 extends RichEditor {

    public enum Type {
        BOLD, ITALIC, UNDERLINE, JUSTIFYLEFT, JUSTIFYCENTER, JUSTIFYRIGHT, JUSTIFYFULL, H1, H2, H3, H4, H5
    }

    public interface AfterInitialLoadListener extends RichEditor.AfterInitialLoadListener {
    }

    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    public RichEditor2(Context context) {
        super(context);
    }

    public RichEditor2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The editor's states mapped to Type; states Type has no name for are left out. */
    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        setOnDecorationChangeListener((RichEditor.OnDecorationStateListener) (text, types) -> {
            List<Type> mapped = new ArrayList<>();
            for (RichEditor.Type type : types) {
                for (Type own : Type.values()) {
                    if (own.name().equals(type.name())) mapped.add(own);
                }
            }
            listener.onStateChangeListener(text, mapped);
        });
    }

    public void setAlignFull() {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:document.execCommand('justifyFull', false, null);");
    }

    /**
     * Inserts the image at its own size (width and height in pixels); one wider than the editor is
     * shown at the editor's width instead, keeping its proportions.
     */
    public void insertImage(String url, int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        int editorWidth = Math.round(getWidth() / density);
        String size = editorWidth > 0 && width <= editorWidth
                ? "width=\"" + width + "\" height=\"" + height + "\""
                : "width=\"100%\"";
        String html = "<img src=\"" + url + "\" alt=\"\" " + size + "/><br/>";
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('" + html.replace("\\", "\\\\").replace("'", "\\'") + "');");
    }
}
