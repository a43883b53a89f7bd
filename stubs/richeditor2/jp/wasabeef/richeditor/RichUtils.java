/* Stand-in for the RichEditor2 fork's RichUtils: reading the editor's HTML. */
package jp.wasabeef.richeditor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichUtils {
    private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    /** The src of every img in the HTML, in order. */
    public static List<String> returnImageUrlsFromHtml(String html) {
        List<String> urls = new ArrayList<>();
        if (html == null) return urls;
        Matcher matcher = IMG_SRC.matcher(html);
        while (matcher.find()) urls.add(matcher.group(1));
        return urls;
    }
}
