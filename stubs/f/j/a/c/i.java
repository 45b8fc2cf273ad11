// Stand-in for the Qiniu upload SDK's progress handler (UpProgressHandler, under the obfuscated name the code imports).
package f.j.a.c;

public interface i {
    void progress(String key, double percent);
}
