/*
 * Turns image URLs into URLs that carry an image-processing query (auto-orient, strip, then
 * imageView2 with mode, size and quality), and normalizes URL schemes. Two builders do the work:
 * buildMogrifyUrl rebuilds the URL from scheme, host and path, dropping any existing query, while
 * appendMogrifyParams keeps the URL as given and adds to its query. Host checks decide whether a
 * URL is processed. thumbnailUrl and scaledImageUrl test substrings, resizedImageUrl and
 * fittedImageUrl (and the sized presets built on it) test the parsed host, and the other builders
 * apply no check. The remaining helpers prefix or validate https schemes and strip queries.
 */
package jianshu.foundation.util;

import android.text.TextUtils;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class ImageUrlUtil {

    public static String thumbnailUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url) ||
                (!url.contains("upload.jianshu.io") && !url.contains("upload-images.jianshu.io")
                        && !url.contains("cdn-qn0.jianshu.io") && !url.equalsIgnoreCase("sg-upload-images.jianshu.io"))) {
            return url;
        }
        return appendMogrifyParams(url, 1, width, height, 40);
    }

    /**
     * The caller picks mode and quality. This uses the same substring gate as thumbnailUrl and
     * also keeps any existing query.
     */
    public static String scaledImageUrl(String url, int mode, int quality, int w, int h) {
        if (TextUtils.isEmpty(url) ||
                (!url.contains("upload.jianshu.io") && !url.contains("upload-images.jianshu.io")
                        && !url.contains("cdn-qn0.jianshu.io") && !url.equalsIgnoreCase("sg-upload-images.jianshu.io"))) {
            return url;
        }
        return appendMogrifyParams(url, mode, w, h, quality);
    }

    public static String largeImageUrl(String url) {
        // Fits within a 720 by 720 box at quality 100; URLs on hosts outside the list come back
        // unchanged.
        return fittedImageUrl(url, 720, 720);
    }

    public static String mediumImageUrl(String url) {
        return fittedImageUrl(url, 360, 360);
    }

    public static String tinyAvatarUrl(String url) {
        return fittedImageUrl(url, 40, 40);
    }

    public static String smallAvatarUrl(String url) {
        return fittedImageUrl(url, 120, 120);
    }

    public static String resizedImageUrl(String url, int width, int height) {
        if (!isJianshuImageHost(url))
            return url;
        // Uses the same mode and quality as thumbnailUrl, but rebuilds the URL, so any old query,
        // fragment or port is lost.
        return buildMogrifyUrl(url, 1, width, height, 40,null,-1,-1);
    }

    public static String fittedImageUrl(String url, int width, int height) {
        if (!isJianshuImageHost(url))
            return url;
        // For example, on a listed host ".../a.png?x=1" at 360 by 360 becomes
        // ".../a.png?imageMogr2/auto-orient/strip%7CimageView2/2/w/360/h/360/q/100", with the old
        // query dropped.
        return buildMogrifyUrl(url, 2, width, height, 100,null,-1,-1);
    }

    public static String imageUrlWithWidth(String url, int width) {
        return imageUrlWithHeightRatio(url, width, 100);
    }

    public static String imageUrlWithHeightRatio(String url, int w, int quality) {
        // w is passed as both width and height, so the result is bounded by a w-by-w box.
        return buildMogrifyUrl(url, 2, w, w, quality,null,-1,-1);
    }

    public static String widthLimitedUrl(String url, int width, int quality) {
        // Height 0 leaves out the /h/ segment, so only width limits the result. For example,
        // "a.png", 300, 80 gives "a.png?imageMogr2/auto-orient/strip%7CimageView2/2/w/300/q/80".
        return appendMogrifyParams(url, 2, width, 0, quality);
    }

    public static String sizedImageUrl(String url, int width, int height) {
        return buildMogrifyUrl(url, 1, width, height, 100,null,-1,-1);
    }

    public static String viewImageUrl(String url, View view, int defaultWidth, int defaultHeight) {
        // A view that has not been measured yet reports a size under 1, so the defaults are used
        // instead.
        if (view.getWidth() < 1 || view.getHeight() < 1)
            return buildMogrifyUrl(url, 2, defaultWidth, defaultHeight, 100,null,-1,-1);
        return buildMogrifyUrl(url, 2, view.getWidth(), view.getHeight(), 100,null,-1,-1);
    }

    public static String withHttpsPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return url;
        }
        return "https:" + url;
    }

    public static boolean isJianshuImageHost(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl))
            return false;

        String host = extractHost(imageUrl);
        if (host.equalsIgnoreCase("upload.jianshu.io") || host.equalsIgnoreCase("upload-images.jianshu.io")
                || host.equalsIgnoreCase("cdn-qn0.jianshu.io") || host.equalsIgnoreCase("sg-upload-images.jianshu.io")
                || host.equalsIgnoreCase("static.jianshu.io")) {
            return true;
        }

        return false;
    }

    public static boolean isUploadImageHost(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl))
            return false;

        String host = extractHost(imageUrl);
        if (host.equalsIgnoreCase("upload.jianshu.io") || host.equalsIgnoreCase("upload-images.jianshu.io")
                || host.equalsIgnoreCase("cdn-qn0.jianshu.io") || host.equalsIgnoreCase("sg-upload-images.jianshu.io")) {
            return true;
        }

        return false;
    }

    public static boolean isValidUrl(String url) {
        try {
            URL uri = new URL(url);
            uri.toURI();
        } catch (MalformedURLException ex) {
            return false;
        } catch (URISyntaxException ex) {
            return false;
        }

        return true;
    }

    public static String ensureHttpsUrl(String url) {
        if (!isValidUrl(url)) {
            String urlWithScheme = "https:" + url;
            if (isValidUrl(urlWithScheme)) {
                return urlWithScheme;
            }

            return url;
        }

        return url;
    }

    public static String stripUrlQuery(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            // Drops the query, fragment, port and user info, and uses the decoded path. A URL with
            // no scheme gets https, and text that does not parse comes back as given.
            StringBuilder sb = new StringBuilder((scheme == null ? "https" : scheme) + "://" + host + path);
            return sb.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    private static String extractHost(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            // A relative URL has a null host, so this line throws, the exception is caught, and
            // the whole input is returned. Host checks then compare the full string.
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }

            return host;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Any existing query, port or fragment is replaced, and a URL without a scheme gets https, as
     * in ensureHttpsUrl. Only positive values add a segment, always
     * in the order w, h, interlace, q, format, ignore-error. For example, (mode 2, 360, 360, q
     * 100) ends in "imageView2/2/w/360/h/360/q/100". "%7C" is an encoded "|".
     */
    private static String buildMogrifyUrl(String url, int mode, int w, int h, int q, String format, int interlace, int ignoreError) {
        if (TextUtils.isEmpty(url))
            return "";
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            // Every caller in this file passes a null format and -1 for interlace and ignoreError,
            // so those three segments are never written from here.
            StringBuilder sb = new StringBuilder((scheme == null ? "https" : scheme) + "://" + host + path + "?imageMogr2/auto-orient/strip%7CimageView2/" + mode);
            if (w > 0) {
                sb.append("/w/" + w);
            }
            if (h > 0) {
                sb.append("/h/" + h);
            }
            if (interlace > 0) {
                sb.append("/interlace/" + interlace);
            }
            if (q > 0) {
                sb.append("/q/" + q);
            }
            if (!TextUtils.isEmpty(format)) {
                sb.append("/format/" + format);
            }
            if (ignoreError > 0) {
                sb.append("/ignore-error/" + ignoreError);
            }
            return sb.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Appends to the URL as given and adds "?", or "&" when it already has a query, unless it
     * already ends in that separator. Quality is always
     * written, even when 0 or negative.
     */
    private static String appendMogrifyParams(String url, int mode, int width, int height, int quality) {
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            // For example, "a.png?x=1" gets "&" before the parameters, while "a.png?" gets no
            // extra separator.
            if (url.indexOf('?') < 0) {
                sb.append("?");
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append("&");
            }
            sb.append("imageMogr2/auto-orient/strip%7CimageView2/");
            sb.append(mode);
            if (width > 0) {
                sb.append("/w/");
                sb.append(width);
            }
            if (height > 0) {
                sb.append("/h/");
                sb.append(height);
            }
            sb.append("/q/").append(quality);
            return sb.toString();
        }
        return url;
    }

    /*
     * The same rules under the names other modules call.
     */
    public static String normalizeUrl(String url) {
        // ensureHttpsUrl adds the scheme only when the result parses, whereas withHttpsPrefix
        // (used by toFullUrl and formatUrl) prefixes any text that lacks http: or https:.
        return ensureHttpsUrl(url);
    }

    public static String toFullUrl(String url) {
        return withHttpsPrefix(url);
    }

    public static String processUrl(String url) {
        return ensureHttpsUrl(url);
    }

    public static String toResizedUrl(String url) {
        return mediumImageUrl(url);
    }

    public static String getImageUrl(String url) {
        return mediumImageUrl(url);
    }

    public static String formatUrl(String url) {
        return withHttpsPrefix(url);
    }

    public static String getFittedImageUrl(String url, int width, int height) {
        return fittedImageUrl(url, width, height);
    }

    public static String resizeUrl(String url, int width, int height) {
        return resizedImageUrl(url, width, height);
    }

    public static boolean isUploadImageUrl(String url) {
        return isUploadImageHost(url);
    }
}
