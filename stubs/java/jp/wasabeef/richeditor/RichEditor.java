/*
 * Stand-in for wasabeef's RichEditor (jp.wasabeef.richeditor.RichEditor), with the insertHtml the
 * app needs: a WebView whose page has an editable body. It keeps the HTML being edited in Java:
 * setHtml sets it, insertHtml inserts at the page's caret and appends to the kept HTML (the caret
 * cannot be read back from Java), and the page reports every edit back through a JavaScript
 * interface, so real typing is kept too. getHtml returns the kept HTML.
 */
package jp.wasabeef.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class RichEditor extends WebView {

    private static final String BRIDGE = "RichEditorBridge";

    private volatile String html = "";

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE);
        showPage();
    }

    /** Replaces the edited HTML and shows it. */
    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        // Unlike the library, which loads its bundled editor page once and passes new contents to
        // that page's script, this reloads the whole page, so the caret and the page's undo
        // history are lost.
        showPage();
    }

    /** The HTML being edited. */
    public String getHtml() {
        return html;
    }

    /** Inserts HTML at the page's caret (at the end when the page has none). */
    public void insertHtml(String insert) {
        if (insert == null) {
            return;
        }
        html = html + insert;
        exec("(function(h){var b=document.body,s=window.getSelection();"
                + "if(!s.rangeCount||!b.contains(s.anchorNode)){b.focus();var r=document.createRange();"
                + "r.selectNodeContents(b);r.collapse(false);s.removeAllRanges();s.addRange(r);}"
                + "document.execCommand('insertHTML',false,h);" + BRIDGE + ".onChange(b.innerHTML);})("
                + JSONObject.quote(insert) + ");");
    }

    /** Gives the editable page the focus. */
    public void focusEditor() {
        requestFocus();
        exec("document.body.focus();");
    }

    /** Takes the focus away from the editable page. */
    public void clearFocusEditor() {
        exec("document.body.blur();");
    }

    private void showPage() {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">"
                + "<script>document.addEventListener('DOMContentLoaded',function(){"
                + "document.body.addEventListener('input',function(){"
                + BRIDGE + ".onChange(document.body.innerHTML);});});</script>"
                + "</head><body contenteditable=\"true\" style=\"margin:8px;outline:none;\">"
                + html + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    private void exec(String script) {
        // The script runs at once, unlike the library, which waits and retries until its page has
        // loaded; a script sent right after the constructor or setHtml may reach the page before
        // it is ready.
        evaluateJavascript(script, null);
    }

    /** Called by the page (on a background thread) after each edit; public so the page can reach it. */
    public final class Bridge {
        Bridge() {
        }

        @JavascriptInterface
        public void onChange(String current) {
            html = current == null ? "" : current;
        }
    }
}
