package com.fennerix.setting;

import com.fennerix.location.Locations;
import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.VfsUtil;
import com.fennerix.vfs.impl.mem.MemFolder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * These are program-wide settings, loaded from config.ini in the configuration area and written
 * back on every change. Each public static final Setting below names a key, a value type and an
 * optional default. Values found in the JVM system properties take priority when read.
 */
public class ProgramSettings extends PropertiesSettings {
	
	// Flag if we are in maintenance mode
	public static final Setting<Boolean> MAINTENANCE_MODE = new Setting<Boolean>("maintenance.mode", Boolean.class, false);

	// Flag if devmode is active (used to identify if the application is running in a development environment)
	public static final Setting<Boolean> DEV_MODE = new Setting<Boolean>("dev.mode", Boolean.class, false);
	
	// Flag if vScope 4 is enabled
	public static final Setting<Boolean> VSCOPE4_MODE = new Setting<Boolean>("vscope4.mode", Boolean.class, false);
	public static final Setting<Boolean> VSCOPE4_MODE_DISCOVERY = new Setting<Boolean>("vscope4.mode.discovery", Boolean.class, false);

	// Flag if vScope access control is enabled
	public static final Setting<Boolean> ACCESS_CONTROL = new Setting<Boolean>("access.control", Boolean.class, false);

	// Defines which theme is being used.
	public static final Setting<String> VSCOPE_THEME_ID = new Setting<String>("vscope.theme.id", String.class, "default");
		
	// Selects the database engine to be used.
	public static final Setting<String> DEFAULT_DB_ENGINE = new Setting<String>("defaultDbEngine", String.class, "kevas3");
		
	// Defines which track to use for getting updates
	public static final Setting<String> UPDATE_TRACK = new Setting<String>("update.track", String.class, "release");
	
	// Defines which time to restart vScope for updates
	public static final Setting<String> UPDATE_RESTART = new Setting<String>("update.restart", String.class, "night");
	
	// Override for the update URL
	public static final Setting<String> UPDATE_URL = new Setting<String>("update.url", String.class);
	
	// Fallback to system side downloading
	public static final Setting<Boolean> UPDATE_DOWNLOAD_FALLBACK = new Setting<Boolean>("update.download.fallback", Boolean.class, false);
	
	// If set, then we will assume this is the vscope version (or package) instead of our own
	public static final Setting<String> UPDATE_FAKE_VERSION = new Setting<String>("update.fakeversion", String.class);

	// Must we take update of Java into account?
	public static final Setting<Boolean> UPDATE_JAVA = new Setting<Boolean>("update.java", Boolean.class, true);

	// Indicates if downgrading Java is allowed
	public static final Setting<Boolean> UPDATE_ALLOW_DOWNGRADE_JAVA = new Setting<Boolean>("update.allow.downgrade.java", Boolean.class, false);
	
	// Specifies a manual version number of the lock of the current installed version
	public static final Setting<String> UPDATE_VERSION_LOCK_MANUAL = new Setting<String>("update.version.lock.manual", String.class, null);
	
	// Specifies an automatic version number of the lock of the current installed version
	public static final Setting<String> UPDATE_VERSION_LOCK_AUTO = new Setting<String>("update.version.lock.auto", String.class, null);

	// Define in minutes how often we ping our heart
	public static final Setting<Integer> HEARTBEAT_INTERVAL = new Setting<Integer>("heartbeat.interval", Integer.class, 10);
	
	// Define if we load the latest license info when doing the heartbeat
	public static final Setting<Boolean> HEARTBEAT_LICENSE_UPDATE = new Setting<Boolean>("heartbeat.license.update", Boolean.class, true);
	
	// Define in which port the proxy server is listening
	public static final Setting<Integer> PROXY_MASTER_PORT = new Setting<Integer>("proxy.master.port", Integer.class, 4445);
	
	// Define on which host the proxy server is listening
	public static final Setting<String> PROXY_MASTER_HOST = new Setting<String>("proxy.master.host", String.class);
	
	// Define the timeout for a socket connection (in seconds)
	public static final Setting<Integer> PROXY_IDLE_TIMEOUT = new Setting<Integer>("proxy.idletimeout", Integer.class, 60);
	
	// Define in seconds how often we ping
	public static final Setting<Integer> PROXY_HEARTBEAT_INTERVAL = new Setting<Integer>("proxy.heartbeatinterval", Integer.class, 10);
	
	// Indication if we must force a proxy registration effort
	public static final Setting<Boolean> PROXY_FORCE_REGISTRATION = new Setting<Boolean>("proxy.force.registration", Boolean.class, false);
	
	// Define which id to use for using and identifying the proxy
	@Deprecated
	public static final Setting<String> PROXY_CLIENT_ID = new Setting<String>("proxy.client.id", String.class);
	
	// Defines which HTTP implementation is used as primary HTTP implementation.
	public static final Setting<String> HTTP_PRIMARY = new Setting<String>("http.primary", String.class, "direct");
	
	// Defines the session timeout for users of the web gui (in minutes).
	public static final Setting<Integer> WEB_SESSION_TIMEOUT = new Setting<Integer>("web.session.timeout", Integer.class, (int) TimeUnit.DAYS.toMinutes(7));

	// Defines the installation ID.
	public static final Setting<String> INSTALL_ID = new Setting<String>("install.id", String.class);
	
	// Disables TLS 1.0.
	public static final Setting<Boolean> SECURITY_DISABLE_TLS10 = new Setting<Boolean>("security.disable.tls10", Boolean.class, false);
	
	// Disables TLS 1.1.
	public static final Setting<Boolean> SECURITY_DISABLE_TLS11 = new Setting<Boolean>("security.disable.tls11", Boolean.class, false);
	
	// Jetty hostname verification
	public static final Setting<Boolean> SECURITY_JETTY_ENABLE_SNI_HOST_CHECK = new Setting<Boolean>("security.jetty.enable.sni.hostcheck", Boolean.class, false);

	// Indication if we must populate subnet based scanprobe instances with the IP address with the host names.
	public static final Setting<Boolean> DISCOVERY_SCANPROBE_POPULATE_IPS = new Setting<Boolean>("discovery.scanprobe.populateips", Boolean.class, false);
	
	// Number of threads to use for triggering scan probe scans.
	public static final Setting<Integer> DISCOVERY_SCANTHREADS = new Setting<Integer>("discovery.scanthreads", Integer.class, 4);

	// Number of threads to use for non-dynamic discoveries.
	public static final Setting<Integer> DISCOVERY_THREADS = new Setting<Integer>("discovery.threads", Integer.class, 5);

	// Number of threads to use for dynamic discoveries.
	public static final Setting<Integer> DISCOVERY_THREADS_DYNAMIC = new Setting<Integer>("discovery.threads.dynamic", Integer.class, 15);
	
	// Minimum amount of remaining GB's of disk space on partition.
	public static final Setting<Long> DISCOVERY_MINIMUM_DISKSPACE = new Setting<Long>("discovery.min.diskspace", Long.class, 10L);

	// Retains cache for discovery jobs (in hours).
	public static final Setting<Long> DISCOVERY_CACHE_RETENTION = new Setting<Long>("discovery.cache.retention", Long.class, null);
	
	// Used to resolve targets when creating new discovery jobs.
	public static final Setting<Boolean> DISCOVERY_RESOLVE_TARGETS = new Setting<Boolean>("discovery.resolve.targets", Boolean.class, false);

	// Used for creating automatic heap dumps
	public static final Setting<String> OOM_HEAP_DUMP_FILE = new Setting<String>("oom.heap_dump_file", String.class);
	
	// Selects the authentication method of the REST API.
	public static final Setting<String> API_REST_AUTH = new Setting<String>("api.rest.auth", String.class, "json-session");
	
	// Flag if debug access logging is enabled in tags
	public static final Setting<Boolean> TAGS_ACCESS_LOGGING = new Setting<Boolean>("tags.accesslogging", Boolean.class, false);
	
	// Flag if precompiling tag scripts is enabled in tags
	public static final Setting<Boolean> TAGS_PRECOMPILE = new Setting<Boolean>("tags.precompile", Boolean.class, true);

	// Define the  default model caching mode (true = enable caching, false = disable caching)
	public static final Setting<Boolean> CACHE_TABLE_AGGREGATES = new Setting<Boolean>("cache.table.aggregates", Boolean.class, true);
	
	// Define the  default model caching mode for capability filtering (true = enable caching, false = disable caching)
	public static final Setting<Boolean> CACHE_MODEL_CAPFILTER = new Setting<Boolean>("cache.model.capfilter", Boolean.class, true);

	// Activates the caching of property/relationship searches of the omni search
	public static final Setting<Boolean> CACHE_OMNI_SEARCH = new Setting<Boolean>("cache.omnisearch", Boolean.class, true);

	// Lazy invalidation of tag cache (instead of immediate invalidation)
	public static final Setting<Boolean> CACHE_TAGS_LAZY_INVALIDATION = new Setting<Boolean>("cache.tags.lazyinvalidation", Boolean.class, true);
	
	// Setting to enable/disable tag caching to a database
	public static final Setting<Boolean> CACHE_TAGS_PERSISTENT = new Setting<Boolean>("cache.tags.persistent", Boolean.class, false);
	
	// Define if the model query caching must be done to speed up specific queries used in analytics
	public static final Setting<Boolean> CACHE_MODEL_QUERIES = new Setting<Boolean>("cache.model.queries", Boolean.class, true);
	
	// Use centralized tag cache instead of persisting them on file.
	public static final Setting<Boolean> CACHE_CENTRAL_TAG_CACHE = new Setting<Boolean>("cache.central.tag.cache", Boolean.class, false);
	
	// Create semi-deep clones of content when putting a tag script to the cache.
	public static final Setting<Boolean> CACHE_CONTENT_CLONING = new Setting<Boolean>("cache.content.cloning", Boolean.class, true);
	
	// Setting to define max amount of content that will be reloading after restart based on its size it original disk space (in bytes)
	public static final Setting<Long> CACHE_TAGS_PERSISTENT_MAX_LOAD_SIZE = new Setting<Long>("cache.tags.persistent.maxloadsize", Long.class, 2*1024*1024L);
	
	// Enables logging of persistent tag cache
	public static final Setting<Boolean> CACHE_TAGS_PERSISTENT_LOGGING = new Setting<Boolean>("cache.tags.persistent.logging", Boolean.class, false);
	
	// Deduplicate content if it appears in the tag cache and tag result cache (if applicable).
	public static final Setting<Boolean> CACHE_TAGS_DEDUPLICATION = new Setting<Boolean>("cache.tags.deduplication", Boolean.class, true);

	// Specifies what mode you want to use for remote backups
	public static final Setting<String> LICENSING_BU_UPDATES = new Setting<String>("licensing.bu.updates", String.class, "auto");
	
	// Use this setting to run table filtering jobs on a specific execution interval.
	public static final Setting<String> TABLE_FILTERING_INTERVAL = new Setting<String>("table.filtering.interval", String.class, "disabled");
	
	// Use this setting to specify if you want to automatically perform a table filtering operation on model migations.
	public static final Setting<String> TABLE_FILTERING_MODE = new Setting<String>("table.filtering.mode", String.class, "auto");
	
	// Defines at what hour per day a database snapshot is triggered
	public static final Setting<Integer> MODEL_SNAPSHOT_HOUR = new Setting<Integer>("model.snapshot.hour", Integer.class, 1);

	// Prune Interval for model snapshots in minutes
	public static final Setting<Integer> MODEL_SNAPSHOT_PRUNE_INTERVAL = new Setting<Integer>("model.snapshot.prune.interval", Integer.class, 60); 
	
	// Fails on full scan query handling
	public static final Setting<Boolean> DB_FAIL_ON_FULL_SCAN = new Setting<Boolean>("db.failfullscan", Boolean.class, false);
	
	// Boolean that determines whether the amount of searches and commits to the database are logged
	public static final Setting<Boolean> DB_METRICS = new Setting<Boolean>("db.metrics", Boolean.class, false);
	
	// Default order of the database B-trees
	public static final Setting<Integer> DB_BTREE_DEFAULT_ORDER = new Setting<Integer>("db.btree.default.order", Integer.class, 4);
	
	// Boolean that determines whether the edge cache for the model is active (default=true)
	public static final Setting<Boolean> DB_CACHE_EDGE = new Setting<Boolean>("db.cache.edge.enabled", Boolean.class, true);
	
	// Integer defining max size of edge cache
	public static final Setting<Integer> DB_CACHE_EDGE_MAX = new Setting<Integer>("db.cache.edge.max", Integer.class, 2000000);
	
	// Boolean that determines whether the vertex cache for the model is active (default=true)
	public static final Setting<Boolean> DB_CACHE_VERTEX = new Setting<Boolean>("db.cache.vertex.enabled", Boolean.class, true);
	
	// Integer defining max size of vertex cache
	public static final Setting<Integer> DB_CACHE_VERTEX_MAX = new Setting<Integer>("db.cache.vertex.max", Integer.class, 2000000);
	
	// Integer defining max size of dedup cache
	public static final Setting<Integer> DB_CACHE_DEDUP = new Setting<Integer>("db.cache.dedup", Integer.class, 2000000);
	
	// Boolean that determines whether the logs (WAL) are checked for integrity upon initialisation of the model. Might delay
	// boot of the application if logs are big and not closed properly.
	public static final Setting<Boolean> DB_LOGS_VERIFY_INTEGRITY = new Setting<Boolean>("db.logs.verifyintegrity", Boolean.class, false);
	
	// Defines the maximum age of a view revision in hours before it is considered too old and is deleted or no longer shows up.
	public static final Setting<Long> DB_VIEW_REVISION_MAX_AGE = new Setting<Long>("db.view.revision.age.max", Long.class, 0L);
	
	// Amount of additional disk space (in bytes) that needs to be available for a model upgrade to succeed (default=15GB).
	public static final Setting<Long> MODEL_MIGRATION_EXTRA_REQUIRED_DISK = new Setting<Long>("model.migration.extrarequireddisk", Long.class, 15L*1000*1000*1000);
	
	// If set, the model backups created before migrations should be saved as zip-files.
	public static final Setting<Boolean> MODEL_MIGRATION_COMPRESS_BACKUP = new Setting<Boolean>("model.migration.compress.backup", Boolean.class, false);
	
	// If set, defines the minimum amount of time that must have past since the last snapshot. This guarantees that not more than one snapshot is target during this time period (in minutes).
	public static final Setting<Integer> MODEL_MIGRATION_SNAPSHOT_MIN_INTERVAL = new Setting<Integer>("model.migration.snapshot.min.interval", Integer.class, null);

	// Specifies if client windows should be ignored or not
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_IGNORE_CLIENT = new Setting<Boolean>("discovery.probe.wmi.ignoreWinClient", Boolean.class, false);

	// Specifies if server windows should be ignored or not
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_IGNORE_SERVER = new Setting<Boolean>("discovery.probe.wmi.ignoreWinServer", Boolean.class, false);

	// Specifies if the inventory should query AD lsa
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_LSA = new Setting<Boolean>("discovery.probe.wmi.query_lsa", Boolean.class, false);

	// Specifies if the inventory should query iScsi
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_ISCSI = new Setting<Boolean>("discovery.probe.wmi.query_iscsi", Boolean.class, true);

	// Specifies if the inventory should query Fiber Channel (disabled by default)
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_FC = new Setting<Boolean>("discovery.probe.wmi.query_fc", Boolean.class, false);

	// Specifies if the inventory should query system event log
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_SYSTEM_EVENT_LOG = new Setting<Boolean>("discovery.probe.wmi.query_system_event_log", Boolean.class, true);

	// Will retrieve AV information (AV service: name, directory, definitions version, last modified)
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_AV_DEFINITIONS = new Setting<Boolean>("discovery.probe.wmi.query_antivirus_definitions", Boolean.class, true);

	// Includes software installed and the usage of the software (services, started processes).
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_SOFTWARE_USAGE = new Setting<Boolean>("discovery.probe.wmi.query_software_usage", Boolean.class, false);

	// Specifies if the inventory should query windows task scheduler tasks
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_QUERY_TASK_SCHEDULER = new Setting<Boolean>("discovery.probe.wmi.query_task_scheduler", Boolean.class, true);

	// If enabled, the task scheduler elements in the inventory will include more readable descriptions for the tasks
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_TRANSLATE_TASK_SCHEDULER = new Setting<Boolean>("discovery.probe.wmi.translate_task_scheduler", Boolean.class, true);

	// Specifies if we skip retrieving users and groups for Win2003dc hosts
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_WIN2003DC_SKIP_USERS = new Setting<Boolean>("discovery.probe.wmi.win2003dc_skip_users", Boolean.class, true);

	// Specifies how much persistent shells can be opened for scripting probe when using WMI.
	// A shell is required when the probe runs remote. You can specify the amount of shells allowed to run per host.
	public static final Setting<Integer> DISCOVERY_PROBE_WMI_SHELLS = new Setting<Integer>("discovery.probe.wmi.shells", Integer.class, 2);

	// Defines if debugging should be enabled for WMI script discoveries.
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_DEBUGGING = new Setting<Boolean>("discovery.probe.wmi.debugging", Boolean.class, false);

	// Defines the location of the scripts that runs within the WMI Probe on the Probe host (local)
	public static final Setting<String> DISCOVERY_PROBE_WMI_LOCAL_SCRIPT_FOLDER = new Setting<String>("discovery.probe.wmi.local_script_folder", String.class, "%TEMP%");

	// Defines the location of the scripts that runs within the WMI Probe on the remote host
	public static final Setting<String> DISCOVERY_PROBE_WMI_REMOTE_SCRIPT_FOLDER = new Setting<String>("discovery.probe.wmi.remote_script_folder", String.class, "%TEMP%");

	// If set, remove old scripts from the remote directory.
	public static final Setting<Boolean> DISCOVERY_PROBE_WMI_REMOVE_OLD_REMOTE_SCRIPTS = new Setting<Boolean>("discovery.probe.wmi.remove_remote_old_scripts", Boolean.class, false);

	// Enables/Disables the SMI-S tracing.
	public static final Setting<Boolean> DISCOVERY_PROBE_SMIS_TRACING = new Setting<Boolean>("discovery.probe.smis.enable_tracing", Boolean.class, false);

	// Determines if mpost is used for SMI-S requests
	public static final Setting<Boolean> DISCOVERY_PROBE_SMIS_MPOST = new Setting<Boolean>("discovery.probe.smis.use_mpost", Boolean.class, false);

	// Specifies if we include debugging messages for the SMI-S cache (includes retrieving cache content and cache management)
	public static final Setting<Boolean> DISCOVERY_PROBE_SMIS_DEBUG_CACHE = new Setting<Boolean>("discovery.probe.smis.debug.cache", Boolean.class, false);

	// Specifies if we try and read the contents of /etc/shadow
	public static final Setting<Boolean> DISCOVERY_PROBE_SSH_READ_ETC_SHADOW = new Setting<Boolean>("discovery.probe.ssh.read_etc_shadow", Boolean.class, true);

	// Enables debugging for SSH scripts that are being executed on hosts. This can be used to debug more closely what the scripts are doing.
	public static final Setting<Boolean> DISCOVERY_PROBE_SSH_DEBUGGING = new Setting<Boolean>("discovery.probe.ssh.debugging", Boolean.class, false);

	// Skips reading the error log.
	public static final Setting<Boolean> DISCOVERY_PROBE_MSSQL_SKIP_ERROR_LOG = new Setting<Boolean>("discovery.probe.mssql.skip_error_log", Boolean.class, false);
	
	// Used for using the Microsoft SQL JDBC driver instead of the default one.
	public static final Setting<Boolean> DISCOVERY_PROBE_MSSQL_MS_DRIVER = new Setting<Boolean>("discovery.probe.mssql.ms_driver", Boolean.class, false);
	
	// This setting defines the host/ip that you want to debug. During execution of probes for the defined target the full OID tree will be dumped.
	public static final Setting<String> DISCOVERY_PROBE_SNMP_DEBUG_TARGET = new Setting<String>("discovery.probe.snmp.debug_target", String.class);
	
	// This setting forces the SNMP probe to walk through the complete target tree during each scan.
	public static final Setting<Boolean> DISCOVERY_PROBE_SNMP_FORCE_WALK = new Setting<Boolean>("discovery.probe.snmp.force_walk", Boolean.class, false);
	
	// If set, will try and retrieve and format device descriptions for Seen MAC addresses.
	public static final Setting<Boolean> DISCOVERY_PROBE_SNMP_TRANSLATE_SEEN_MACS = new Setting<Boolean>("discovery.probe.snmp.translate_seen_macs", Boolean.class, false);

	// Will determine if a portscan should be done after if RawPing does not receive a ping reply
	public static final Setting<Boolean> DISCOVERY_PROBE_RAWPING_PORTSCAN = new Setting<Boolean>("discovery.scanprobe.rawping.portscan_fallback", Boolean.class, true);
	
	// If set, we will send a query to get all LDAP directory objects.
	public static final Setting<Boolean> DISCOVERY_PROBE_LDAP_QUERY_ALLOBJECTS = new Setting<Boolean>("discovery.probe.ldap.query.allobjects", Boolean.class, false);
	
	// Enabled debugging logs for the LDAP probe implementations.
	public static final Setting<Boolean> DISCOVERY_PROBE_LDAP_DEBUGGING = new Setting<Boolean>("discovery.probe.ldap.debugging", Boolean.class, false);
	
	// Defines the HTTP ports that needs to be tested. Should be in a comma-separated list.
	public static final Setting<String> DISCOVERY_PROBE_HTTP_PORTS = new Setting<String>("discovery.probe.http.ports", String.class);
	
	// Defines the HTTP secure ports that needs to be tested. Should be in a comma-separated list.
	public static final Setting<String> DISCOVERY_PROBE_HTTP_SECURE_PORTS = new Setting<String>("discovery.probe.http.secure_ports", String.class);

	// Measures the time used in the different stitcher stages.
	public static final Setting<Boolean> DEBUG_STITCHER_TIMING = new Setting<Boolean>("debug.stitcher.timing", Boolean.class, false);

	// Used for debugging with more output during stitching.
	public static final Setting<Boolean> DISCOVERY_STITCHER_DEBUGGING = new Setting<Boolean>("discovery.stitcher.debugging", Boolean.class, false);
	
	// Use the FQDN for stitcher actors.
	public static final Setting<Boolean> DISCOVERY_STICHER_ACTOR_FQDN = new Setting<Boolean>("discovery.stitcher.actor.fqdn", Boolean.class, false);
	
	// Used for defining the amount of elements in a model before automatic pruning is applied.
	public static final Setting<Integer> DISCOVERY_STITCHER_PRUNE_ELEMENTS_THRESHOLD = new Setting<Integer>("discovery.stitcher.prune.elements.threshold", Integer.class, 7);
	
	// Used for defining when pruning should be activated.
	public static final Setting<String> DISCOVERY_STITCHER_PRUNING = new Setting<String>("discovery.stitcher.pruning", String.class, "auto");

	// Used for defining the amount of elements/properties in a vertex before we will log an error about it.
	public static final Setting<Integer> DISCOVERY_STITCHER_PRUNE_PROPERTIES_THRESHOLD = new Setting<Integer>("discovery.stitcher.prune.properties.threshold", Integer.class, null);
	
	// Skips attributes that are unused.
	public static final Setting<Boolean> DISCOVERY_STITCHER_ATTRIBUTES_SKIP_UNUSED = new Setting<Boolean>("discovery.stitcher.attributes.skipunused", Boolean.class, false);
	
	// Keeps history for stitch rules.
	public static final Setting<Boolean> DISCOVERY_STITCHER_STITCHRULES_HISTORY = new Setting<Boolean>("discovery.stitcher.stitchrules.history", Boolean.class, false);
	
	// When hitting to many changes on the same model, we must pause our discover process.
	public static final Setting<Integer> DISCOVERY_PAUSE_STITCHQUEUE_THRESHOLD_UPPER = new Setting<Integer>("discovery.pause.stitchqueue.threshold.upper", Integer.class, null);
	public static final Setting<Integer> DISCOVERY_PAUSE_STITCHQUEUE_MINUTES = new Setting<Integer>("discovery.pause.stitchqueue.minutes", Integer.class, 3);
	
	public static final Setting<Integer> DISCOVERY_PAUSE_USER_ACTIVITY_READ_MINUTES = new Setting<Integer>("discovery.pause.useractivity.read.minutes", Integer.class, null);
	public static final Setting<Integer> DISCOVERY_PAUSE_USER_ACTIVITY_WRITE_MINUTES = new Setting<Integer>("discovery.pause.useractivity.write.minutes", Integer.class, 5);
	
	// Extends SMI Probe logging with DEBUG statements.
	public static final Setting<Boolean> DEBUG_SMIS = new Setting<Boolean>("debug.smis", Boolean.class, false);

	// Instructs Azure AD probe to translate request/response names.
	public static final Setting<Boolean> DISCOVERY_PROBE_AZURE_AD_TRANSLATE = new Setting<Boolean>("discovery.probe.azure.ad_translate", Boolean.class, true);
	
	// Sets number of probe instances to be started in parallel for this discovery type.
	public static final Setting<Integer> DISCOVERY_PROBE_AZURE_THREADS = new Setting<Integer>("discovery.probe.azure.threads", Integer.class, 4);

	// Sets number of probe instances to be started in parallel for this discovery type.
	public static final Setting<Integer> DISCOVERY_PROBE_GSUITE_THREADS = new Setting<Integer>("discovery.probe.gsuite.threads", Integer.class, 4);
	
	// Sets number of probe instances to be started in parallel for this discovery type.
	public static final Setting<Integer> DISCOVERY_PROBE_DESKTOP_CENTRAL_THREADS = new Setting<Integer>("discovery.probe.desktop.central.threads", Integer.class, 4);
	
	// Sets number of probe instances to be started in parallel for this discovery type.
	public static final Setting<Integer> DISCOVERY_PROBE_ADOBE_THREADS = new Setting<Integer>("discovery.probe.adobe.threads", Integer.class, 4);
	
	// Sets number of probe instances to be started in parallel for this discovery type.
	public static final Setting<Integer> DISCOVERY_PROBE_JAMF_THREADS = new Setting<Integer>("discovery.probe.jamf.threads", Integer.class, 4);

	// Enables logging of communication messages between discovery and proxy.
	public static final Setting<Boolean> LOGGING_DISCOVERY_PROXY_MESSAGES = new Setting<Boolean>("logging.discovery.proxy_messages", Boolean.class, false);
	
	// Defines whether tracking of discovery job type should be logged when choosing to take on a job or not.
	public static final Setting<Boolean> LOGGING_DISCOVERY_JOB_MESSAGES = new Setting<Boolean>("logging.discovery.job_messages", Boolean.class, true);

	// Switches on and off the debug logging messages in regards to regions and capability filtering.
	public static final Setting<Boolean> LOGGING_ACCESS_CONTROL = new Setting<Boolean>("logging.access.control", Boolean.class, false);

	// When enabled, all web related requests that comes from the user interface will have more details added to the message logs.
	public static final Setting<Boolean> LOGGING_WEB_REQUEST_DETAILS = new Setting<Boolean>("logging.web.request.details", Boolean.class, false);
	
	// If set, we write emails that are sent out to the logs as well.
	public static final Setting<Boolean> LOGGING_TRACKER_EMAILS = new Setting<Boolean>("logging.tracker.emails", Boolean.class, false);
	
	// If set, we log changes done during stitching.
	public static final Setting<Boolean> LOGGING_STITCHER_CHANGES = new Setting<Boolean>("logging.stitcher.changes", Boolean.class, false);

	public static final Setting<Boolean> LOGGING_STITCHER_ACTOR_DEBUG = new Setting<Boolean>("logging.actor.tracker.debug", Boolean.class, false);
	
	// If set, writes log info when a proxy message is send out.
	public static final Setting<Boolean> LOGGING_PROXY_MESSAGES_OUTGOING = new Setting<Boolean>("logging.proxy.messages.outgoing", Boolean.class, false);

	// If set, writes log info when a proxy message is received.
	public static final Setting<Boolean> LOGGING_PROXY_MESSAGES_INCOMING = new Setting<Boolean>("logging.proxy.messages.incoming", Boolean.class, false);
	
	// If set, writes log info when a probe has finished.
	public static final Setting<Boolean> LOGGING_MESSAGING_PROBE_FINISHED = new Setting<Boolean>("logging.messaging.probe.finished", Boolean.class, false);
	
	// If set, writes log info when a content item has been updated in the graph.
	public static final Setting<Boolean> LOGGING_GRAPH_CONTENT_UPDATES = new Setting<Boolean>("logging.graph.content.updates", Boolean.class, true);
	
	// Retrieve additional SCCM tables.
	public static final Setting<Boolean> DISCOVERY_PROBE_SCCM_FETCH_EXTRA_TABLES = new Setting<Boolean>("discovery.probe.sccm.fetch_extra_tables", Boolean.class, false);
	
	// More output, if required, that can be used to identify SCCM related issues.
	public static final Setting<Boolean> DISCOVERY_PROBE_SCCM_DEBUG_SKIPPED_ROWS = new Setting<Boolean>("discovery.probe.sccm.debug_skipped_rows", Boolean.class, false);

	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_AZURERM_TIMEOUT = new Setting<Integer>("discovery.probe.azurerm.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_VEEAM_TIMEOUT = new Setting<Integer>("discovery.probe.veeam.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_DESKTOPCENTRAL_TIMEOUT = new Setting<Integer>("discovery.probe.desktopcentral.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_SCCM_TIMEOUT = new Setting<Integer>("discovery.probe.sccm.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_MSSQL_TIMEOUT = new Setting<Integer>("discovery.probe.mssql.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_LDAP_TIMEOUT = new Setting<Integer>("discovery.probe.ldap.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_JAMF_TIMEOUT = new Setting<Integer>("discovery.probe.jamf.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_GSUITE_TIMEOUT = new Setting<Integer>("discovery.probe.gsuite.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_AWS_TIMEOUT = new Setting<Integer>("discovery.probe.aws.timeout", Integer.class);
	
	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_VMWARE_TIMEOUT = new Setting<Integer>("discovery.probe.vmware.timeout", Integer.class);

	// Defines the number of seconds allowed for this probe to run.
	public static final Setting<Integer> DISCOVERY_PROBE_WMI_TIMEOUT_SCRIPT = new Setting<Integer>("discovery.probe.wmi.timeout", Integer.class, 15 * 60);
	
	// Specifies if heartbeats must be uploaded to VScope
	public static final Setting<Boolean> VSCOPE_LOGGING_UPLOAD_HEARTBEAT = new Setting<Boolean>("vscope.logging.upload.heartbeat", Boolean.class, true);
	// Specifies if error logs must be uploaded to VScope
	public static final Setting<Boolean> VSCOPE_LOGGING_UPLOAD_LOG_ERROR = new Setting<Boolean>("vscope.logging.upload.log.error", Boolean.class, true);
	// Specifies if other logs must be uploaded to VScope
	public static final Setting<Boolean> VSCOPE_LOGGING_UPLOAD_LOG_OTHER = new Setting<Boolean>("vscope.logging.upload.log.other", Boolean.class, true);
	// If the frontend event logs must be uploaded to VScope
	public static final Setting<Boolean> VSCOPE_LOGGING_UPLOAD_LOG_FRONTENDEVENT = new Setting<Boolean>("vscope.logging.upload.log.frontendevent", Boolean.class, true);
	// If the backend event logs must be uploaded to VScope
	public static final Setting<Boolean> VSCOPE_LOGGING_UPLOAD_LOG_BACKENDEVENT = new Setting<Boolean>("vscope.logging.upload.log.backenevent", Boolean.class, true);

	/**
	 * The same file name is used for reading at construction and for writing in modified().
	 * Changing it moves both.
	 */
	private static final String CONFIG_FILENAME = "config.ini";
	
	/**
	 * This stays null until instance() or initVolatile() runs. Both assign it while holding the
	 * class lock.
	 */
	private static ProgramSettings instance = null;
	
	/**
	 * This is a lazily created process-wide instance. The class lock ensures config.ini is read
	 * into only one instance. If reading fails, the field stays null and the exception is rethrown
	 * unchecked, so the next call tries to read again.
	 */
	public static synchronized ProgramSettings instance() {
		if(instance == null) {
			try {
				// Reads config.ini from the configuration area, or starts empty when the file is
				// absent.
				instance = new ProgramSettings(Locations.getConfigurationArea());
			} catch (IOException e) {
				// The configuration area is asked for a second time here only to build the
				// message.
				throw new RuntimeException("Failed to read config from: " + Locations.getConfigurationArea(), e);
			}
		}
		return instance;
	}
	
	/**
	 * Initializes the settings in-memory, instead of reading/writing files.
	 */
	public static synchronized void initVolatile() {
		try {
			// This unconditionally replaces any existing instance, including one already loaded
			// from disk. References taken earlier through instance() keep pointing at the old
			// object. Values set on the new instance reach only the in-memory folder and the JVM
			// system properties.
			instance = new ProgramSettings(new MemFolder());
		} catch (IOException e) {
			throw new RuntimeException("Failed to init in-memory storage folder", e);
		}
	}
	
	/**
	 * Returns all settings defined in this class
	 */
	public static Collection<Setting<?>> listDefined() {
		// A new list is built on every call by reflection over this class's own declared fields.
		// Declaring another static Setting field here is enough for it to be listed, and
		// deprecated ones such as PROXY_CLIENT_ID are included too.
		Collection<Setting<?>> ret = new ArrayList<Setting<?>>();
		for(Field f : ProgramSettings.class.getDeclaredFields()) {
			// Only static fields whose declared type is exactly Setting qualify. A field typed as
			// a subclass or as any other type is skipped, as are instance fields.
			if(Modifier.isStatic(f.getModifiers()) && f.getType().equals(Setting.class)) {
				// A field that cannot be read is left out of the result rather than failing the
				// whole listing.
				try {
					// For a static field the argument to Field.get is ignored.
					ret.add((Setting<?>)f.get(ProgramSettings.class));
				} catch (Exception e) {
					// NOOP
				}
			}
		}
		// The order follows Class.getDeclaredFields, which does not guarantee declaration order.
		// Callers should not rely on the position of a setting in this list.
		return ret;
	}

	private final IFolder configFolder;

	/**
	 * The config is read before the superclass is built, so the superclass always gets a non-null
	 * Properties object. An IOException while reading stops construction and is rethrown by
	 * instance() or initVolatile() as unchecked.
	 */
	private ProgramSettings(IFolder folder) throws IOException {
		super("program", readProperties(folder));
		
		// Kept only so modified() knows where to write. Reading happens once, in the constructor.
		this.configFolder = folder;
	}
	
	/**
	 * Returns the installation identifier. Will generate one if no currently set.
	 */
	public synchronized String getInstallId() {
		// Because get() consults the system properties, an install.id given as a system property
		// is returned as is and nothing is generated or stored. The method is synchronized on the
		// same instance as set(), so two first callers cannot generate and store two different
		// IDs.
		String id = get(ProgramSettings.INSTALL_ID);
		// Absent both from config.ini and from the system properties, because INSTALL_ID is
		// declared without a default.
		if (id == null) {
			// A random (version 4) UUID in its 36-character text form with hyphens. Once set()
			// writes it to config.ini, every later call, including after a restart, returns the
			// same ID.
			id = UUID.randomUUID().toString();
			set(ProgramSettings.INSTALL_ID, id);
		}
		return id;
	}
	
	/**
	 * Reads a setting, with the JVM system properties layered over the values loaded from
	 * config.ini. Unlike set(), this method is not synchronized.
	 */
	@Override
	public <T> T get(Setting<T> setting) {
		/*
		 * We will fall back on our own configuration options. However,
		 * they may be overriden through the system properties, so give those priority.
		 */
		T stored = super.get(setting);
		// System properties are read again on every call, so a value changed through
		// System.setProperty shows up without reloading the settings.
		T vm = setting.get(System.getProperties());
		// A system property wins only when it is set, is not the very object held as the setting's
		// default, and differs from the stored value; otherwise the stored value is returned. The
		// default check uses ==, so it matches the same object only, not an equal one. Example:
		// config.ini holds heartbeat.interval=10 and the JVM has heartbeat.interval=20, so 20 is
		// returned; with a system value of 10 the stored 10 is returned, which gives the same
		// result.
		if(vm == null || vm == setting.getDefaultValue() || Objects.equals(vm, stored)) {
			return stored;
		} else {
			return vm;
		}
	}
	
	/**
	 * The value goes to config.ini first and is then mirrored into the JVM system properties. The
	 * mirror matters because get() lets a differing system property override the stored value.
	 * Without it, a property given at JVM start (say dev.mode=true) would keep winning over a
	 * later set(DEV_MODE, false). After the mirror, get() finds the two equal and returns the
	 * stored one.
	 */
	@Override
	public synchronized <T> boolean set(Setting<T> setting, T value) {
		// We write to our own configuration first
		boolean changed = super.set(setting, value);
		
		// And we store our setting in the system properties as well
		setting.set(System.getProperties(), value);
		
		// Only the superclass's answer is reported. Whether the system property actually changed
		// has no effect on this result.
		return changed;
	}
	
	/**
	 * Called with the complete property set. The whole set is written back to config.ini in the
	 * folder this instance was created with, not just the changed key. After initVolatile() that
	 * folder is in memory, so nothing reaches disk.
	 */
	@Override
	protected void modified(Properties p) {
		// Rewrite our updated config file (again)
		try {
			VfsUtil.writeProperties(p, configFolder, CONFIG_FILENAME, true);
		} catch (IOException e) {
			// A failed write surfaces to the caller as an unchecked exception rather than being
			// ignored, so a change that could not be persisted does not pass silently.
			throw new RuntimeException("Failed to write updated config to: " + configFolder, e);
		}
	}

	private static final Properties readProperties(IFolder folder) throws IOException {
		Properties p = VfsUtil.readProperties(folder, CONFIG_FILENAME);
		// A missing config.ini is handled here as null. It becomes empty properties, so a first
		// start with no file runs on every setting's default value.
		if(p == null) {
			p = new Properties();
		}
		return p;
	}
}
