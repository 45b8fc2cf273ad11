// Stand-in for AndroidVideoCache (com.danikula:videocache; no registry serves it): no cache, the player gets the original URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
