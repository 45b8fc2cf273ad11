package com.sybevik.jianshu.ui.user.settings.diagbisus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybevik.jianshu.common.util.SafeToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import jianshu.foundation.util.LogUtil;

/**
 * Traces the route to a host by running the system ping once per TTL, starting at 1, and collects
 * each hop's line in output.
 */
public class Traceroute {

    private TracerouteListener listener;
    private String host;
    private int ttl;
    private int completedCount;
    private Activity activity;
    private StringBuffer output;
    private String lastIp;
    private float elapsedMs;
    private TracerouteContainer lastResult;

    public Traceroute(Activity activity) {
        this.activity = activity;
        output = new StringBuffer();
    }

    /**
     * Extract the host address from the ping output.
     *
     * @param temp Output to parse.
     * @return The ip address
     */
    private String extractHost(final String temp) {
        String host = "";
        if (temp.contains("PING")) {
            int first = temp.indexOf("(") + 1;
            int last = temp.indexOf(")");
            host = temp.substring(first, last);
        }
        return host;
    }

    /**
     * Extract the time from the ping output.
     *
     * @param temp Some output
     * @return The ping time
     */
    private String extractTime(final String temp) {
        String ms = "";
        if (temp.contains("time=")) {
            // Adding 5 skips "time=". The value ends at the next space, so "time=12.3 ms" gives
            // "12.3".
            int first = temp.indexOf("time=") + 5;
            int last = temp.substring(first).indexOf(" ");
            ms = temp.substring(first, first + last);
        }
        return ms;
    }

    /**
     * Execute the traceroute with the given parameters and return to the given
     * listener.
     * 开始追踪路由
     *
     * @param host          The host to traceroute
     * @param maxTimeToLive The maximum ttl to trace up to
     * @param listener      The listener
     */
    public void start(final String host, final int maxTimeToLive, final TracerouteListener listener) {
        // ttl and completedCount are shared by every PingTask in the chain, so they are reset here
        // before the first task starts.
        ttl = 1;
        completedCount = 0;
        this.host = host;
        this.listener = listener;

        // The argument is the maximum TTL. Each task keeps it as hop.
        new PingTask(maxTimeToLive).execute();
    }

    public interface TracerouteListener {
        /**
         * Called when progress is made on the traceroute.
         *
         * @param progress The number of finished pings times 20.
         */
        void onProgress(int progress);

        /**
         * Called with the collected hop output when the trace finishes.
         *
         * @param result The collected hop output.
         */
        void onResult(String result);
    }

    /**
     * Ping task
     */
    private class PingTask extends AsyncTask<Void, Void, String> {

        private boolean cancelled;
        private int hop;
        public PingTask(int hop) {
            this.hop = hop;
        }

        /**
         * Run the ping command with the current ttl.
         *
         * @param host Host to ping
         * @return Ping result
         */
        @SuppressLint("NewApi")
        private String runPing(final String host) throws Exception {
            // "-c 1" sends a single packet and "-t" sets its TTL. The trailing space separates the
            // host, which is appended on exec.
            final String command = String.format("ping -c 1 -t %d ", ttl);
            String line = "";

            // The clock starts before exec, so elapsedMs includes process startup. It stays 0 if
            // no reply line arrives.
            final long timeStartInNS = System.nanoTime();
            elapsedMs = 0;
            java.lang.Process process;
            process = Runtime.getRuntime().exec(command + host);
            BufferedReader mReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String aLine;

            while ((aLine = mReader.readLine()) != null) {
                line += aLine + "\n";

                if (aLine.contains("From") || aLine.contains("from")) {
                    final long timeEndInNS = System.nanoTime();
                    // For example, 45,000,000 ns gives 45.0 ms.
                    elapsedMs = (timeEndInNS - timeStartInNS) / 1000000f; // nanoseconds to milliseconds
                }
            }

            process.destroy();

            // No output at all is reported by handleError as "ping error".
            if (line.equals("")) {
                throw new IllegalArgumentException();
            }
            // At TTL 1 the "PING host (ip)" header gives the destination address. Later hops are
            // compared against it.
            if (ttl == 1) {
                lastIp = extractHost(line);
            }
            return line;
        }

        @Override
        protected String doInBackground(final Void... params) {
            try {
                //全程路由追踪
                final String result = runPing(host);
                final String parsedIp = parseFromAddress(result);
                TracerouteContainer temp;
                // Full loss with no "exceed" message means nothing answered, so the hop is marked
                // unreachable.
                if (result.contains("100%") && !result.contains("exceed")) {
                    temp = new TracerouteContainer("", parsedIp, elapsedMs, false);
                } else {
                    // Only the final TTL uses ping's own "time=" value. An empty value makes
                    // parseFloat throw, and the task ends through handleError.
                    temp = new TracerouteContainer("", parsedIp, ttl == hop ?
                            Float.parseFloat(extractTime(result)) : elapsedMs, true);
                }
                temp.setHostname(InetAddress.getByName(temp.getIp()).getHostName());
                lastResult = temp;
                // A hop that already equals the destination is skipped here. onPostExecute then
                // jumps to the final TTL, so the destination is recorded once.
                if (!parsedIp.equals(lastIp) || ttl == hop) {
                    if (listener != null) {
                        output.append(temp.toString());
                    }
                }

                LogUtil.logVerbose("finishTasks", "____" + completedCount);

                // completedCount grows only in onPostExecute, so this checks the tasks finished
                // before this one. cancel(true) prevents onPostExecute, which ends the chain.
                if (completedCount >= 5) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(output.toString());
                            }
                        }
                    });
                    cancel(true);
                } else {
                    // This runs on the background thread. Three finished tasks report 60.
                    listener.onProgress(completedCount * 20);
                }

                return result;
            } catch (final Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleError(e);
                    }
                });
                // An empty result makes onPostExecute start no further task.
                return "";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (!cancelled) {
                try {
                    if (!"".equals(result)) {
                        // Once the destination answers, ttl jumps straight to hop for one last
                        // ping. Otherwise it advances by one.
                        if ((lastResult != null) && lastResult.getIp().equals(lastIp)) {
                            if (ttl < hop) {
                                ttl = hop;
                                new PingTask(hop).execute();
                            } else if (listener != null) {
                                listener.onResult(output.toString());
                            }
                        } else {
                            if (ttl < hop) {
                                ttl++;
                                new PingTask(hop).execute();
                            } else if (listener != null) {
                                listener.onResult(output.toString());
                            }
                        }
                    }
                    // Empty results also count toward the five-task limit.
                    completedCount++;
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleError(e);
                        }
                    });
                }
            }
            super.onPostExecute(result);
        }

        private void handleError(Exception e) {
            if ( e instanceof IllegalArgumentException) {
                SafeToast.showToast(activity, "ping error", Toast.LENGTH_SHORT);
            } else {
                SafeToast.showToast(activity, "error", Toast.LENGTH_SHORT);
            }
            // This runs on the UI thread and counts a failure as a completed task.
            completedCount++;
        }
    }

    /**
     * Extract from address from the ping result.
     *
     * @param pingResult - The result from the ping command
     * @return The ip address or host of the hop.
     */
    private String parseFromAddress(final String pingResult) {
        String tempAddress = "";
        if (pingResult.contains("From")) {
            // Adding 5 skips "From ".
            int start = pingResult.indexOf("From") + 5;
            String temp = pingResult.substring(start);
            //一种结果如 域名 (IP)
            //另一种结果只有IP
            //还有一种只有 域名：端口号
            if (temp.contains("(")) {
                int first = temp.indexOf("(") + 1;
                int end = temp.indexOf(")");
                tempAddress = temp.substring(first, end);
            } else {
                temp = temp.substring(0, temp.indexOf("\n"));
                // For the "host:port" form the address ends at ":", otherwise it ends at the first
                // space.
                int end = temp.contains(":") ? temp.indexOf(":") : temp.indexOf(" ");
                tempAddress = temp.substring(0, end);
            }
        } else if (pingResult.contains("from")) {
            // With only a "from" reply line, the first parenthesised address is used, which is the
            // destination in the PING header. A hop that sends no reply keeps an empty address.
            tempAddress = pingResult.substring(pingResult.indexOf("(") + 1, pingResult.indexOf(")"));
        }
        return tempAddress;
    }
}
