/*
 * Starts an OSGi framework in-process with the bundle list from launch/config.ini, the compiled
 * classes folder as the main bundle and a test product bundle. The bundle's classes are then
 * called through reflection, so they run under the framework's class loaders rather than the
 * test's class path. The framework is launched once for the class and shut down after the last
 * test, so all tests share its state, the configuration folder and the instance folder. The call,
 * constant and read helpers find classes by name below the bundle's package root and work on the
 * objects returned from the framework.
 */
package com.fennerix.osgi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Runs the bundle in a real Equinox framework, launched with the project's launch configuration,
 * and calls its classes as the framework loads them.
 */
public class EquinoxTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by every test: conf is the configuration area with a preset config.ini, and instance
     * is the folder passed as -data.
     */
    static File conf, instance;
    /**
     * Relative to the working directory, like the launch/config.ini and target paths below, so the
     * tests must run from the project root.
     */
    static Path bundles = Path.of("target/bundles").toAbsolutePath();
    static BundleContext system;
    static Bundle fennerix, product;

    @BeforeClass
    public static void launch() throws Exception {
        conf = tmp.newFolder("configuration");
        instance = new File(tmp.getRoot(), "instance");
        // Written before startup, so the program settings test can read update.track as beta from
        // the configuration area.
        Files.writeString(conf.toPath().resolve("config.ini"), "update.track=beta\n");
        Properties launch = new Properties();
        try (FileReader in = new FileReader("launch/config.ini")) {
            launch.load(in);
        }
        String classes = Path.of("target/classes").toAbsolutePath().toString();
        String productDir = Path.of("target/test-classes/product").toAbsolutePath().toString();
        Map<String, String> props = new HashMap<>();
        // The launch list names the packaged jar by a relative path. That path is swapped for the
        // classes folder so the compiled code runs, and the product folder is appended as a
        // reference bundle that is started at launch.
        props.put("osgi.bundles", launch.getProperty("osgi.bundles")
                .replace("../com.fennerix-1.0.0.jar", classes) + ",reference:file:" + productDir + "@start");
        // The other bundles are found in target/bundles, which is also the install area that
        // installPath expects back.
        props.put("osgi.syspath", bundles.toString());
        props.put("osgi.install.area", bundles.toUri().toString());
        props.put("osgi.configuration.area", conf.toURI().toString());
        // Only the framework is started and no application runs; eclipse.product names the product
        // whose details productInfo reads.
        props.put("eclipse.ignoreApp", "true");
        props.put("eclipse.product", "com.fennerix.testproduct.backend");
        EclipseStarter.setInitialProperties(props);
        // The -data argument sets the instance folder that the PERSISTENT location is expected to
        // point at.
        system = EclipseStarter.startup(new String[] { "-data", instance.getPath() }, null);
        // Both bundles are found by symbolic name; a missing one leaves its field null.
        for (Bundle b : system.getBundles()) {
            if ("com.fennerix".equals(b.getSymbolicName())) fennerix = b;
            if ("com.fennerix.testproduct".equals(b.getSymbolicName())) product = b;
        }
        assertEquals(Bundle.ACTIVE, fennerix.getState());
    }

    @AfterClass
    public static void shutdown() throws Exception {
        EclipseStarter.shutdown();
    }

    /** Calls a public method, static when target is a class name, on the bundle's classes. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // A String target names a class below the bundle's package root, so "vfs.VfsResolver"
        // loads com.fennerix.vfs.VfsResolver through the bundle. Any other target is an object
        // whose own class is searched.
        boolean isStatic = target instanceof String;
        Class<?> type = isStatic ? fennerix.loadClass("com.fennerix." + target) : target.getClass();
        // getMethods gives public methods only, inherited ones included, and the first match on
        // name, arity and argument types wins; among overloads that accept the same arguments the
        // pick follows getMethods' order, which is not specified.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && fits(m.getParameterTypes(), args)) {
                // Needed to invoke a public method declared by a non-public class, such as an
                // implementation returned behind an interface, from this package.
                m.setAccessible(true);
                return m.invoke(isStatic ? null : target, args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            // A primitive parameter is checked against its wrapper because the arguments arrive
            // boxed: int becomes Integer through MethodType.wrap.
            Class<?> t = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
            // A null argument matches every parameter type.
            if (args[i] != null && !t.isInstance(args[i])) return false;
        }
        return true;
    }

    static Object constant(String className, String name) throws Exception {
        Class<?> type = fennerix.loadClass("com.fennerix." + className);
        // Enum classes give their constant by name; other classes give a public static field, such
        // as a Setting constant.
        return type.isEnum() ? Enum.valueOf(type.asSubclass(Enum.class), name) : type.getField(name).get(null);
    }

    static String read(Object file) throws Exception {
        // The stream comes from an object in the bundle, so it is cast here and closed by the try
        // block.
        try (InputStream in = (InputStream) call(file, "read")) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void bundleUris() throws Exception {
        // A numeric host addresses the bundle by id, and the path names an entry inside it.
        Object manifest = call("vfs.VfsResolver", "resolve", URI.create("bundle://" + product.getBundleId() + "/META-INF/MANIFEST.MF"));
        assertTrue(read(manifest).contains("com.fennerix.testproduct"));
        assertEquals("MANIFEST.MF", call(manifest, "getName"));
        assertEquals(false, call(manifest, "isWritable"));

        // Here the host is the symbolic name, and the bare slash path resolves to the bundle root
        // as a folder.
        Object root = call("vfs.VfsResolver", "resolve", URI.create("bundle://com.fennerix.testproduct/"));
        Object pluginXml = call(root, "getFile", "plugin.xml");
        assertEquals(Files.size(Path.of("target/test-classes/product/plugin.xml")), call(pluginXml, "getSize"));
        assertTrue(read(pluginXml).contains("org.eclipse.core.runtime.products"));
        // The product bundle is expected to hold one file at its root, plugin.xml, and one folder,
        // META-INF, holding just the manifest; adding files to the test product changes these
        // counts.
        assertEquals(1, ((Collection<?>) call(root, "listFiles")).size());
        assertEquals(1, ((Collection<?>) call(root, "listFolders")).size());
        assertEquals(1, ((Collection<?>) call(call(root, "getFolder", "META-INF"), "listFiles")).size());

        // With no host, the test expects the URI to reach the bundle that holds VfsResolver, so
        // its compiled classes are found.
        Object own = call("vfs.VfsResolver", "resolve", URI.create("bundle:///com/fennerix/vfs/"));
        assertNotNull(call(own, "getFile", "VfsResolver.class"));
    }

    @Test
    public void locations() throws Exception {
        // called from another bundle, the product's
        BundleContext context = product.getBundleContext();
        // The constant must come from the bundle's class loader, because an Area loaded from the
        // test class path would be a different class.
        Object area = constant("location.Area", "PERSISTENT");
        // The location is registered as a service with an area property, and it must be registered
        // by the library bundle itself.
        ServiceReference<?>[] refs = context.getServiceReferences("com.fennerix.location.Location", "(area=PERSISTENT)");
        assertEquals(fennerix, refs[0].getBundle());
        // getLocation, called with another bundle's context, must hand back that same service
        // object.
        Object persistent = call("location.Locations", "getLocation", context, area);
        assertSame(context.getService(refs[0]), persistent);
        // The persistent folder maps to the -data instance folder; the canonical form removes
        // differences such as symbolic links in the temporary path.
        assertEquals(instance.getCanonicalFile(), call(call(persistent, "getFolder"), "getFile"));

        Object data = call("location.Locations", "getDataFolder", context, area, "com.example", "bob");
        ((OutputStream) call(call(data, "newFile", "d.txt"), "write")).close();
        // As with the plain location, data for a user lands under users/<user>/<id> in the
        // instance folder.
        assertTrue(new File(instance, "users/bob/com.example/d.txt").isFile());
        // getDataUsers lists the users that have data for the given id.
        assertEquals(Set.of("bob"), call("location.Locations", "getDataUsers", context, area, "com.example"));

        // Looked up from the product's context, the BUNDLE area is expected to contain plugin.xml,
        // a file the product bundle holds.
        Object bundleArea = call("location.Locations", "getLocation", context, constant("location.Area", "BUNDLE"));
        assertNotNull(call(call(bundleArea, "getFolder"), "getFile", "plugin.xml"));
    }

    @Test
    public void configurationPreferencesAndProjectDir() throws Exception {
        Object prefs = call("location.Locations", "getConfigPreferences", "com.fennerix.test");
        call(prefs, "put", "k", "v");
        // flush writes the node to .settings/<node>.prefs under the configuration area.
        call(prefs, "flush");
        assertTrue(Files.readString(conf.toPath().resolve(".settings/com.fennerix.test.prefs")).contains("k=v"));
        // For a bundle installed by reference to a folder, the project directory is expected to be
        // that folder.
        assertEquals(new File(Path.of("target/classes").toAbsolutePath().toString()), call("location.Locations", "getProjectDir", fennerix));
    }

    @Test
    public void multiBundleClassLoader() throws Exception {
        // Built from the bundle's copy of the class so it runs inside the framework, with the
        // platform loader as parent so the application class path is never consulted.
        ClassLoader loader = (ClassLoader) fennerix.loadClass("com.fennerix.osgi.MultiBundleClassLoader")
                .getConstructor(ClassLoader.class, BundleContext.class).newInstance(ClassLoader.getPlatformClassLoader(), system);
        // slf4j-simple is a bundle of the framework, not on the class path of this test
        Class<?> logger = loader.loadClass("org.slf4j.impl.SimpleLogger");
        // The class comes from a framework bundle, which shows that the loader searches the
        // bundles of the context it was given.
        assertEquals("slf4j.simple", FrameworkUtil.getBundle(logger).getSymbolicName());
        // Resources are found across bundles in the same way as classes.
        assertNotNull(loader.getResource("org/slf4j/impl/StaticLoggerBinder.class"));
        // A name that no bundle provides ends in ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("no.such.Type"));
    }

    @Test
    public void productInfo() throws Exception {
        // These values are tied to the test product's definition named by eclipse.product;
        // changing that definition changes them.
        assertEquals("Test Backend", call("osgi.ProductInfo", "getName"));
        assertNull(call("osgi.ProductInfo", "getVariant"));
        assertEquals("com.fennerix.testproduct.backend", call("osgi.ProductInfo", "getId"));
        assertEquals("2.1.0", call("osgi.ProductInfo", "getVersion"));
        assertEquals("421", call("osgi.ProductInfo", "getBuild"));
        // The revision is a long, so the expected value is written 9876L for equals to match.
        assertEquals(9876L, call("osgi.ProductInfo", "getBuildRevision"));
        assertNotNull(call("osgi.ProductInfo", "getBuildTime"));
        assertEquals("dev mode", call("osgi.ProductInfo", "getBuildType"));
        assertEquals("2.1.0", ((Map<?, ?>) call("osgi.ProductInfo", "getReport")).get("productVersion"));
    }

    @Test
    public void productInfoWithoutProduct() {
        // the test's own class path runs no product
        assertNull(ProductInfo.getName());
        assertNull(ProductInfo.getVariant());
        // With no product, the report is an empty map rather than null.
        assertTrue(ProductInfo.getReport().isEmpty());
    }

    @Test
    public void programSettingsInConfigurationArea() throws Exception {
        // This is the bundle's ProgramSettings, so it reads the config.ini written in launch.
        Object settings = call("setting.ProgramSettings", "instance");
        assertEquals("beta", call(settings, "get", constant("setting.ProgramSettings", "UPDATE_TRACK")));
        // The value is passed as a String to match the setting's type. set returns true because
        // the value changed, and the change is written back to config.ini.
        assertEquals(true, call(settings, "set", constant("setting.ProgramSettings", "UPDATE_RESTART"), "day"));
        assertTrue(Files.readString(conf.toPath().resolve("config.ini")).contains("update.restart=day"));
    }

    @Test
    public void preferencesSettings() throws Exception {
        Object global = call("setting.GlobalSettings", "instance");
        Object autoUpload = constant("setting.GlobalSettings", "AUTO_UPLOAD");
        // Auto upload defaults to false. set returns true only when the stored value changes, so
        // repeating the same set returns false.
        assertEquals(false, call(global, "get", autoUpload));
        assertEquals(true, call(global, "set", autoUpload, true));
        assertEquals(false, call(global, "set", autoUpload, true));
        assertEquals(true, call(global, "get", autoUpload));
        // Global settings are stored as preferences under .settings in the configuration area.
        assertTrue(Files.readString(conf.toPath().resolve(".settings/com.fennerix.backend.global.prefs")).contains("autoUpload=true"));

        Object flags = call("setting.FeatureFlags", "instance");
        Object billing = constant("setting.FeatureFlags", "BILLING");
        // A feature flag set from the text "true" reads back as a boolean.
        assertEquals(true, call(flags, "set", billing, "true"));
        assertEquals(true, call(flags, "get", billing));
        // unset returns true when a value was removed, after which get falls back to false.
        assertEquals(true, call(flags, "unset", billing));
        assertEquals(false, call(flags, "get", billing));
        // Five flags are defined; adding a flag changes this count.
        assertEquals(5, ((Collection<?>) call("setting.FeatureFlags", "listDefined")).size());
    }

    @Test
    public void installPath() throws Exception {
        // The install path is the install area given at launch.
        assertEquals(bundles, call("setting.SystemState", "getInstallPath"));
    }
}
