// Stand-in for the Qiniu upload SDK's cancellation signal (UpCancellationSignal, under the obfuscated name the code imports).
package f.j.a.c;

public interface g {
    boolean isCancelled();
}
