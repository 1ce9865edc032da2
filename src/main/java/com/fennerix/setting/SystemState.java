/*
 * Answers process-wide questions about the running program and its machine: development mode,
 * launch from Eclipse or inside a Docker container, the hostname, a machine ID and the install
 * path. Results are cached in static fields: the launcher and Docker checks once per process, the
 * hostname for ten minutes and the MAC-derived ID for nine. The machine ID sums the hardware
 * addresses of physical network interfaces, and isDevMode decides whether two of those interfaces
 * are counted.
 */
package com.fennerix.setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides information regarding the application or system state.
 */
public class SystemState {
    private static final Logger log = LoggerFactory.getLogger(SystemState.class);

    public static boolean isDevMode() {
        // A non-null value read here wins over all detection. The checks run in this order: that
        // value, then an Eclipse launch, then DEV_MODE's default.
        final Boolean override = ProgramSettings.instance().get(ProgramSettings.DEV_MODE.copy(null));
        if (override != null) {
            return override;
        }
        if (SystemState.isLaunchedByEclipse()) {
            // Eclipse autoselect dev mode
            return true;
        }

        return ProgramSettings.DEV_MODE.getDefaultValue();
    }

    private static Boolean launchedByEclipse = null;

    /**
     * Computed on the first call and then cached. Both launcher properties must be present, and
     * the launcher name must start with "eclipse" in any letter case.
     */
    public static synchronized boolean isLaunchedByEclipse() {
        if (launchedByEclipse == null) {
            final String launcher = System.getProperty("eclipse.launcher");
            final String launcherName = System.getProperty("eclipse.launcher.name");
            if (launcher == null || launcher.isEmpty() || launcherName == null
                    || !launcherName.toLowerCase().startsWith("eclipse")) {
                launchedByEclipse = false;
            } else {
                launchedByEclipse = true;
                log.info("Launched by Eclipse");
            }
        }
        return launchedByEclipse;
    }

    private static Boolean runningInDocker = null;

    /** Best guess if running within docker container */
    public static synchronized boolean isRunningInDocker() {
        if (runningInDocker == null) {
            // Looks only for the /.dockerenv marker file, once per process.
            runningInDocker = Files.isRegularFile(Paths.get("/.dockerenv"));
        }
        return runningInDocker;
    }

    private static boolean modelDbOpen = false;

    public static boolean isModelDbOpen() {
        return modelDbOpen;
    }

    public static void setModelDdOpen(final boolean modelDbOpen) {
        SystemState.modelDbOpen = modelDbOpen;
    }

    private static final long HOSTNAME_MAX_AGE = 10 * 60 * 1000;
    private static String lastHostname = null;
    private static long lastHostnameTime = 0;

    /**
     * Gets the host name of the current machine. This is intended to be used as the name for the
     * machine.
     */
    public static synchronized String getHostname() {
        // Refreshes when nothing is cached or the cached name is at least ten minutes old. The
        // time stamp moves on even when the lookup fails. So a failed first lookup makes this
        // return null for the next ten minutes, and a later failure keeps the old name.
        if (lastHostname == null || System.currentTimeMillis() >= (lastHostnameTime + HOSTNAME_MAX_AGE)) {
            final Map.Entry<String, String> entry = readHostname();
            lastHostnameTime = System.currentTimeMillis();
            if (entry != null && !Objects.equals(lastHostname, entry.getKey())) {
                lastHostname = entry.getKey();
                log.debug("Read updated hostname '" + lastHostname + "' via: " + entry.getValue());
            }
            // else --> no change
        }
        return lastHostname;
    }

    /** @return A {@link Map.Entry}<{@link String} (hostname), {@link String} (description)> or null */
    private static Map.Entry<String, String> readHostname() {
        try {
            final long startTime = System.currentTimeMillis();

            // Only the first line of the command output is used. An empty or missing line falls
            // through to the InetAddress lookup without logging.
            final Process process = Runtime.getRuntime().exec("hostname");
            final BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            try {
                final String line = reader.readLine();
                if (line != null && !line.isEmpty()) {
                    final long endTime = System.currentTimeMillis();
                    return new AbstractMap.SimpleEntry<String, String>(line, "exec 'hostname' (" + (endTime - startTime)
                            + "ms)");
                }
            } finally {
                // Closing the reader and destroying the process run even when reading throws, so
                // the child process is ended on every path.
                reader.close();
                process.destroy();
            }
        } catch (final Exception ex) {
            // will try other method
            log.warn("exec 'hostname' failed. Falling back to InetAddress.getLocalHost", ex);
        }

        // fallback
        try {
            final long startTime = System.currentTimeMillis();
            // Reached when the command failed or printed nothing. The entry's second element
            // records which method produced the hostname and how long it took.
            final InetAddress inetAddr = InetAddress.getLocalHost();

            final String cname = inetAddr.getHostName();
            if (cname != null && !cname.isEmpty()) {
                final long endTime = System.currentTimeMillis();
                return new AbstractMap.SimpleEntry<String, String>(cname, "resolve name of host via InetAddress ("
                        + (endTime - startTime) + "ms)");
            }
        } catch (final UnknownHostException ex) {
            // really failed
            log.warn("Failed to resolve name of host for hostname", ex);
        }
        // null means both methods failed, and getHostname then keeps its previous value.
        return null;
    }

    /**
     * Gets the name of the machine, i.e. the hostname, or "UnknownHost" if it cannot be determined.
     */
    public static String getMachineName() {
        final String hostname = SystemState.getHostname();

        final String machineName;
        if (hostname != null) {
            machineName = hostname;
        } else {
            // Substitutes a fixed name, so this method never returns null.
            machineName = "UnknownHost";
        }
        return machineName;
    }

    // retries every 9min
    private static final int MACSUM_MAX_AGE = 9 * 60 * 1000;
    private static long lastMacSumTime = 0;
    private static Long lastMacSum = null;

    /**
     * Gets a unique ID for the current machine. This is intended to be used as a key
     */
    public static synchronized String getMachineId() {
        // Recomputes when nothing is cached or the cached sum is older than nine minutes.
        if (lastMacSum == null || (lastMacSumTime + MACSUM_MAX_AGE) < System.currentTimeMillis()) {
            try {
                lastMacSum = getMacSum();
            } catch (final SocketException ex) {
                log.error("Failed to read MAC addresses", ex);
                // On failure the cached sum and its time stamp stay as they were. So null is
                // returned even if an earlier sum exists, and the next call tries again.
                return null;
            }
            lastMacSumTime = System.currentTimeMillis();
        }
        // Formats the sum as lowercase hex without leading zeros. When no interface is valid the
        // sum is 0 and the ID is "0".
        return String.format("%x", lastMacSum);
    }

    /**
     * Gets the path to the installation directory of the program.
     */
    public static Path getInstallPath() {
        return new File(Platform.getInstallLocation().getURL().getPath()).toPath();
    }

    /** Network interfaces ignored for programmer mode, but used for production */
    private static final Set<String> ignoredDevmodeInterfaces = new HashSet<>(Arrays.asList("llw0", "awdl0"));

    private static long getMacSum() throws SocketException {
        // get unique enough ID for a machine from MAC address
        long sum = 0;
        // Adding the per-interface values makes the result independent of the order in which
        // interfaces are listed.
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

        final List<String> macList = new ArrayList<>();
        while (interfaces.hasMoreElements()) {
            final NetworkInterface iface = interfaces.nextElement();
            // Skip loopback interfaces; skip virtual interfaces and point to point interface 
            if (iface.isLoopback() || iface.isVirtual() || iface.isPointToPoint()) {
                continue;
            }
            // ignore some network interfaces while developing
            if (ignoredDevmodeInterfaces.contains(iface.getName()) && isDevMode()) {
                // The name is tested before isDevMode, so isDevMode, which reads settings and
                // launcher properties, is only consulted for those two interface names.
                continue;
            }
            if (iface.getName() != null && iface.getName().toLowerCase().startsWith("docker")) {
                continue;
            }

            // MAC of network interface
            final byte[] macBytes = iface.getHardwareAddress();
            if (validMac(macBytes)) {
                sum += macToLong(macBytes);
                macList.add(macToString(macBytes));
            }
        }

        // prevMacs keeps the list from the previous scan, so the MAC list is logged only when it
        // changes.
        if (!Objects.equals(prevMacs, macList)) {
            log.debug("MACs: " + macList);
        }
        prevMacs = macList;
        return sum;
    }

    private static List<String> prevMacs = null;

    private static String macToString(final byte[] mac) {
        String macStr = "";
        if (mac == null) {
            return "(null)";
        }
        // Each byte becomes two lowercase hex digits joined by colons; for example, {0x0a, 0x1b}
        // gives "0a:1b".
        for (int loop = 0; loop < mac.length; loop++) {
            if (loop > 0) {
                macStr += ":";
            }
            macStr += String.format("%02x", mac[loop]);
        }
        return macStr;
    }

    /** @return true if mac represents a valid public MAC */
    private static boolean validMac(final byte[] mac) {
        if (mac == null) {
            return false;
        }
        // accept only if at most 4 bytes are zero
        int numNull = 0;
        // Example: 00:00:00:00:00:1a has five zero bytes, so the loop returns false on reaching
        // the fifth one.
        for (final byte element : mac) {
            if (element == 0) {
                numNull++;
            }
            if (numNull > 4) {
                // invalid
                return false;
            }
        }
        // valid
        return true;
    }

    private static long macToLong(final byte[] mac) {
        long longVal = 0;
        int offset = 0;
        // Reads the bytes big-endian: the last byte is shifted by 0 bits, the one before by 8, and
        // so on. Masking with 0xFF stops negative bytes from sign-extending. Example: {0x01, 0xFF}
        // gives 0x01FF = 511.
        for (int loop = (mac.length - 1); loop >= 0; loop--) {
            longVal += ((long) (mac[loop] & 0xFF)) << offset;
            offset += 8;
        }
        return longVal;
    }

    // Prevent instantiation
    private SystemState() {
    }
}
