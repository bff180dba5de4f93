/*
 * Moves a download to its next DNS and host combination. deploy clears the shared DNS cache and
 * steps the DNS type stored on the task. When the types run out, it wraps to LocalDns and moves to
 * the next enabled host mode, whose changer rewrites the task through HttpsRedirector. Both
 * positions are written back to the task, so repeated calls try every DNS type for each host mode
 * in turn.
 */
package download.dns;

import app.download.DownloadConfig2;
import app.download.DownloadTask;
import app.download.redirect.HttpsRedirector;

import com.m4399.framework.config.Config;
import com.m4399.framework.models.DnsType;

/**
 * dns 类型及下载域名切换
 */
public class DnsHostSwitcher {

    public static boolean deploy(CachedDnsResolver dns, DownloadTask task) {
        if (dns == null || task == null) {
            return false;
        }
        dns.clearCache();

        boolean canSwitch = true;

        int kidnapHost = task.getExtra("download.dns.kidnap.host.key", KidnapHostType.DefaultHost.getValue());
        int oDnsType = task.getExtra("download.open.http.dns", DnsType.LocalDns.getValue());
        // Only a DNS type past the last DnsType value advances the host mode; otherwise only the
        // DNS type changes and no changer runs.
        int dnsType = oDnsType + 1;

        if (dnsType >= DnsType.values().length) {
            dnsType = DnsType.LocalDns.getValue();
            while (true) {
                ++kidnapHost;
                // Skips disabled modes. From EnableHTTPS, a disabled backup host pushes the value
                // to 3, which ends the loop.
                if (KidnapHostType.enable(kidnapHost) || kidnapHost >= KidnapHostType.values().length) {
                    break;
                }
            }

            // Once all host modes are used, both positions reset to their defaults and the
            // DefaultHost changer runs. The false result reports that no untried combination was
            // left.
            if (kidnapHost >= KidnapHostType.values().length) {
                kidnapHost = KidnapHostType.DefaultHost.getValue();
                canSwitch = false;
            }

            KidnapHostType changeType = KidnapHostType.valueOf(kidnapHost);
            if (changeType != null) {
                changeType.changer.changeHost(task);
            }
        }
        task.putExtra("download.dns.kidnap.host.key", kidnapHost);
        task.putExtra("download.open.http.dns", dnsType);
        return canSwitch;
    }

    public enum KidnapHostType {
        DefaultHost(0, new HostChanger() {
            @Override
            public void changeHost(DownloadTask task) {
                HttpsRedirector.kidnapChangeOriginalUrl(task);
            }
        }),
        EnableHTTPS(1, new HostChanger() {
            @Override
            public void changeHost(DownloadTask task) {
                HttpsRedirector.kidnapFromHttps(task);
            }
        }),
        EnableBakHost(2, new HostChanger() {
            @Override
            public void changeHost(DownloadTask task) {
                HttpsRedirector.kidnapChangeBakHost(task);
            }
        });

        private int value = 0;
        HostChanger changer;

        KidnapHostType(int v, HostChanger changer) {
            this.value = v;
            this.changer = changer;
        }

        /**
         * Values 0 and 1 are always usable, and 2 depends on the DOWNLOAD_ENABLE_BAK_HOST config
         * flag. Any other value is not usable.
         */
        public static boolean enable(int v) {
            switch (v) {
                case 0:
                    return true;
                case 1:
                    return true;
                case 2:
                    return (Boolean) Config.getValue(DownloadConfig2.DOWNLOAD_ENABLE_BAK_HOST);
                default:
                    return false;
            }
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            switch (value) {
                case 0:
                    return "DefaultHost";
                case 1:
                    return "EnableHTTPS";
                case 2:
                    return "EnableBakHost";
                default:
                    return "";
            }
        }

        /**
         * Maps a stored int back to a constant and returns null when it is out of range; deploy
         * checks for that null.
         */
        public static KidnapHostType valueOf(int v) {
            switch (v) {
                case 0:
                    return DefaultHost;
                case 1:
                    return EnableHTTPS;
                case 2:
                    return EnableBakHost;

            }
            return null;
        }
    }

    public static interface HostChanger {
        void changeHost(DownloadTask task);
    }
}
