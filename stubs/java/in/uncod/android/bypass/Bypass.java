// Replacement for Bypass (in.uncod.android.bypass, not served): Markdown to styled text, parsed by the
// served commonmark library into HTML and turned into spans by Android's Html.fromHtml.
package in.uncod.android.bypass;

import android.text.Html;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Bypass {

    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public CharSequence markdownToSpannable(String markdown) {
        return Html.fromHtml(renderer.render(parser.parse(markdown)), Html.FROM_HTML_MODE_LEGACY);
    }
}
