// Stand-in for arouter-api's dex scan (the JVM has no dex files): lists route classes from the class path.
package com.alibaba.android.arouter.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * JVM replacement for arouter-api's dex-scanning ClassUtils (same public static signatures).
 * It lists the classes of a package from the JVM class path (directories and jars),
 * so that LogisticsCenter finds the ARouter$$Root/Providers/Interceptors tables under Robolectric.
 */
public class ClassUtils {
    private static final String TAG = "ARouter::";

    public ClassUtils() {}

    /**
     * The context is ignored and the JVM class path is read, unlike arouter, which opens the app's
     * dex files. Only classes directly in the package are listed, while arouter keeps every class
     * name starting with the package name.
     */
    public static Set<String> getFileNameByPackageName(Context context, final String packageName)
            throws PackageManager.NameNotFoundException, IOException, InterruptedException {
        final String pkgPath = packageName.replace('.', '/');
        final Set<String> classNames = new LinkedHashSet<>();
        for (String path : getSourcePaths(context)) {
            scan(new File(path), pkgPath, classNames);
        }
        // Also ask the class loaders, for loaders that are not URLClassLoaders.
        ClassLoader cl = ClassUtils.class.getClassLoader();
        if (cl != null) {
            Enumeration<URL> urls = cl.getResources(pkgPath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    try {
                        File dir = new File(url.toURI());
                        listDir(dir, packageName, classNames);
                    } catch (URISyntaxException ignored) {
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection c = url.openConnection();
                    if (c instanceof JarURLConnection) {
                        c.setUseCaches(false);
                        try (JarFile jar = ((JarURLConnection) c).getJarFile()) {
                            listJar(jar, pkgPath, classNames);
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Filter " + classNames.size() + " classes by packageName <" + packageName + ">");
        return classNames;
    }

    /**
     * The context goes unused; arouter takes the installed APK and its secondary dex paths from
     * it, while this stub gives class path directories and jars.
     */
    public static List<String> getSourcePaths(Context context)
            throws PackageManager.NameNotFoundException, IOException {
        Set<String> paths = new LinkedHashSet<>();
        for (String prop : new String[] {"java.class.path", "surefire.test.class.path", "surefire.real.class.path"}) {
            String cp = System.getProperty(prop);
            if (cp == null) continue;
            for (String p : cp.split(File.pathSeparator)) {
                if (!p.isEmpty()) add(new File(p), paths, 0);
            }
        }
        for (ClassLoader cl = ClassUtils.class.getClassLoader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader) {
                for (URL u : ((URLClassLoader) cl).getURLs()) {
                    if (!"file".equals(u.getProtocol())) continue;
                    try {
                        add(new File(u.toURI()), paths, 0);
                    } catch (URISyntaxException | IllegalArgumentException ignored) {
                    }
                }
            }
        }
        return new ArrayList<>(paths);
    }

    /** Adds a class path entry, following a jar manifest Class-Path (surefire's manifest-only booter jar). */
    private static void add(File f, Set<String> paths, int depth) {
        String abs = f.getAbsolutePath();
        if (!f.exists() || !paths.add(abs) || depth > 2 || !f.isFile()) return;
        try (JarFile jar = new JarFile(f)) {
            Manifest mf = jar.getManifest();
            String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (cp == null) return;
            URL base = f.toURI().toURL();
            for (String e : cp.trim().split("\\s+")) {
                if (e.isEmpty()) continue;
                try {
                    URL u = new URL(base, e);
                    if ("file".equals(u.getProtocol())) add(new File(u.toURI()), paths, depth + 1);
                } catch (Exception ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void scan(File f, String pkgPath, Set<String> out) throws IOException {
        if (f.isDirectory()) {
            listDir(new File(f, pkgPath), pkgPath.replace('/', '.'), out);
        } else if (f.isFile()) {
            try (JarFile jar = new JarFile(f)) {
                listJar(jar, pkgPath, out);
            } catch (IOException notAZip) {
                // not a jar: ignore
            }
        }
    }

    private static void listDir(File dir, String packageName, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File c : files) {
            String n = c.getName();
            if (c.isFile() && n.endsWith(".class")) {
                out.add(packageName + "." + n.substring(0, n.length() - ".class".length()));
            }
        }
    }

    private static void listJar(JarFile jar, String pkgPath, Set<String> out) {
        String prefix = pkgPath + "/";
        Enumeration<JarEntry> en = jar.entries();
        while (en.hasMoreElements()) {
            String name = en.nextElement().getName();
            if (name.startsWith(prefix) && name.endsWith(".class") && name.indexOf('/', prefix.length()) < 0) {
                out.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
            }
        }
    }
}
