/*
 * Builds JavaScript object-literal strings for the app, the player settings and a media item, and
 * separately expands #{...} placeholders in a string. The create methods each reset one field and
 * append escaped name/value pairs. evaluateVariable resolves each placeholder through
 * evaluateExpression and leaves unknown ones as their bare expression text.
 */
package com.akamai.amp.config.js;

import android.content.Context;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.utils.Utils;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsEvaluator {
    private String params;
    private String app;
    private String media;
    private String evalRegex = "/#\\{([^#]*)\\}/g";
    private Pattern SPECIAL_REGEX_CHARS = Pattern.compile("[\"\\\\]");

    public String escapeSpecialRegexChars(String str) {

        // Backslash-escapes double quotes and backslashes, then turns real newlines into \n, so a
        // value fits inside a double-quoted JS string: a"b becomes a\"b.
        return SPECIAL_REGEX_CHARS.matcher(str).replaceAll("\\\\$0").replace("\n", "\\n");

    }

    public void startEval() {
    }

    public void finishEval() {
    }

    public String evaluate(String tpVal) {
        return tpVal;
    }

    public void evalObject(String objJson) {

    }

    public void createAppJS(Context context) {
        app = "var app= {";
        app += setValue("name", Utils.getApplicationName(context));
        // The closing f:0 entry absorbs the trailing comma that setValue leaves; with the name My
        // App the result is var app= {name: "My App",  f:0};
        app += " f:0};";
    }

    public void createParamsJS(Hashtable<String, Object> configParams) {
        params = "var params= {";
        params += setValue("version", "Akamai Android SDK 9.10.1 player");
        params += setValue("mode", "Android SDK");
        for (Map.Entry<String, Object> entry : configParams.entrySet()) {
            // These entries follow the fixed version and mode pairs, in Hashtable iteration order.
            params += setValue(entry.getKey().toString(),String.valueOf(entry.getValue()));
        }
        params += " f:0};";
    }

    public void createMediaJS(MediaResource media) {
        this.media = "var media= {";
        addMediaVal("description",media.getDescription());
        addMediaVal("guid",media.getGuid());
        addMediaVal("poster",media.getPoster());
        addMediaVal("title",media.getTitle());
        addMediaVal("temporalType",media.getTemporalType());
        addMediaVal("category",media.getCategory());
        this.media += " f:0};";
    }

    private void addMediaVal(String key ,String value) {
        // Null fields are skipped rather than written.
        if (value != null)
            media += setValue(key,value);
    }

    private String setValue(String name, String value) {
        return  name + ": \""+escapeSpecialRegexChars(value)+"\", ";
    }

    public static boolean containsJSExpression(String url) {
        return url.indexOf("#{") >= 0;
    }

    // Replaces each #{expression} placeholder with its evaluated value
    public static String evaluateVariable(Context context,MediaResource media, String url){
        if (url.indexOf("#{") >= 0) {
            Pattern r = Pattern.compile("(\\#\\{)(.+?)(\\})");
            Matcher m = r.matcher(url);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // quoteReplacement keeps $ and \ in resolved values literal; with the title Clip,
                // a#{media.title}b#{foo} becomes aClipbfoo.
                m.appendReplacement(sb, Matcher.quoteReplacement(evaluateExpression(context,media, m.group(2))));
            }
            m.appendTail(sb);
            return sb.toString();
        }
        return url;
    }

    private static String evaluateExpression(Context context, MediaResource media, String expression) {
        String result = null;
        // Matching is by prefix, so media.titleX also yields the title; a media expression with no
        // media object falls through and comes back unchanged.
        if (expression.startsWith("media.") && media !=null) {
            if (expression.startsWith("media.title"))
                result = media.getTitle();
            else
                result = FeedParser.getStringPropertyByPath(expression,media);
        } else if (expression.startsWith("player.mode")) {
            result = "Android SDK";
        }else if (expression.startsWith("player.version")) {
            result = "Akamai Android SDK 9.10.1 player";
        }else if (expression.startsWith("app.name")) {
            result = Utils.getApplicationName(context);
        }
        // Unresolved or null results fall back to the expression text, without the surrounding #{
        // and }.
        return  result != null?result:expression;
    }
}
