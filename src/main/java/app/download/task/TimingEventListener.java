/*
 * Times the phases of OkHttp calls whose request carries a DownloadTask tag, and writes each
 * duration to that task's log. Start events store a timestamp in phaseTimes under the phase key,
 * and the matching end event replaces it with the elapsed milliseconds. callStart clears the map,
 * so it describes one call at a time, and toString prints the labelled phases in seconds.
 */
package app.download.task;

import android.text.TextUtils;

import app.download.log2.DownloadLogWriter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计okhttp各个阶段的监听, 主要统计（dns解析， 建立连接，建立https连接，读取请求头数据)的耗时
 */
public class TimingEventListener extends EventListener {

    /**
     * Labels used by toString. "responseTime" has no label, so it is timed and logged but never
     * printed.
     */
    private static final HashMap<String, String> PHASE_LABELS = new HashMap<>();
    /**
     * Holds a start time in ms until the phase ends, then its duration. Insertion order keeps the
     * phases in the order they first started.
     */
    private LinkedHashMap<String, Long> phaseTimes = new LinkedHashMap<>();

    static {
        PHASE_LABELS.put("dnsTime", "dns耗时:");
        PHASE_LABELS.put("connectTime", "建立连接耗时:");
        PHASE_LABELS.put("secureConnectTime", "https建立连接耗时:");
        PHASE_LABELS.put("headerTime", "解析头部耗时:");
    }

    @Override
    public void callStart(Call call) {
        // Untagged calls return here without clearing earlier timings.
        if (call.request().tag(DownloadTask.class) == null) {
            return;
        }
        phaseTimes.clear();
        recordPhaseStart(call, "responseTime");
    }

    @Override
    public void callEnd(Call call) {
        recordPhaseEnd(call, "responseTime");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        recordPhaseEnd(call, "responseTime");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        recordPhaseStart(call, "connectTime");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        recordPhaseEnd(call, "connectTime");
    }

    @Override
    public void secureConnectStart(Call call) {
        recordPhaseStart(call, "secureConnectTime");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        recordPhaseEnd(call, "secureConnectTime");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        recordPhaseStart(call, "dnsTime");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        recordPhaseEnd(call, "dnsTime");
    }

    @Override
    public void responseHeadersStart(Call call) {
        recordPhaseStart(call, "headerTime");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        recordPhaseEnd(call, "headerTime");
    }

    private void recordPhaseStart(Call call, String key) {
        DownloadTask task = call.request().tag(DownloadTask.class);
        if (task == null) {
            return;
        }
        phaseTimes.put(key, System.currentTimeMillis());
    }

    private void recordPhaseEnd(Call call, String key) {
        DownloadTask task = call.request().tag(DownloadTask.class);
        if (task == null) {
            return;
        }
        Long start = phaseTimes.get(key);
        // An end event without a recorded start is skipped, so nothing is logged for a phase that
        // never began.
        if (start != null && start > 0) {
            long time = System.currentTimeMillis() - start;
            // 超过1秒的耗时记为0
            if (time > 1000) {
                time = 0;
            }
            phaseTimes.put(key, time);
            DownloadLogWriter log = task.getLog();
            log.writeDownloadInfo(task.getDownloadModel(), key, time);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("OkHttp 各个阶段耗时:\n");
        for (Map.Entry<String, Long> entry : phaseTimes.entrySet()) {
            String label = PHASE_LABELS.get(entry.getKey());
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            long time = entry.getValue();
            // Durations are printed in seconds with three decimals, so 250 ms appears as 0.250 and
            // a zero duration as 0.
            builder.append(label).append(" ").append(time > 0 ? String.format("%.3f", time / 1000.0) : 0).append("s \n");
        }

        return builder.toString();
    }
}
