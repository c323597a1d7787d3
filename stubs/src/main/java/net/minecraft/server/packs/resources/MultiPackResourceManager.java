// Stand-in for Minecraft's MultiPackResourceManager: the packs are the class path roots (folders and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    /** Every file id with its copies, in class path order. */
    private final Map<ResourceLocation, List<Resource>> files = new LinkedHashMap<>();

    public MultiPackResourceManager(PackType type, ClassLoader loader) {
        String top = type.getDirectory();
        try {
            for (URL root : Collections.list(loader.getResources(top))) {
                if ("file".equals(root.getProtocol())) scanFolder(Path.of(root.toURI()), root.toString());
                else if ("jar".equals(root.getProtocol())) scanJar(root, top);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list the " + top + " packs on the class path", e);
        }
    }

    private void scanFolder(Path topDir, String packId) throws IOException {
        try (Stream<Path> paths = Files.walk(topDir)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                Path rel = topDir.relativize(file);
                if (rel.getNameCount() < 2) continue;
                String ns = rel.getName(0).toString();
                String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                add(ns, path, new Resource(packId, file.toUri().toURL()));
            }
        }
    }

    private void scanJar(URL root, String top) throws IOException {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        String jarUrl = connection.getJarFileURL().toString();
        try (JarFile jar = new JarFile(Path.of(URI.create(jarUrl)).toFile())) {
            for (var entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(top + "/")) continue;
                String rest = name.substring(top.length() + 1);
                int slash = rest.indexOf('/');
                if (slash <= 0) continue;
                add(rest.substring(0, slash), rest.substring(slash + 1), new Resource(jarUrl, URI.create("jar:" + jarUrl + "!/" + name).toURL()));
            }
        }
    }

    private void add(String namespace, String path, Resource resource) {
        if (!ResourceLocation.isValidNamespace(namespace) || !ResourceLocation.isValidPath(path)) return;
        files.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(namespace, path), k -> new ArrayList<>()).add(resource);
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (ResourceLocation id : files.keySet()) out.add(id.getNamespace());
        return out;
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        return List.copyOf(files.getOrDefault(id, List.of()));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        files.forEach((id, stack) -> {
            // The last copy in class path order wins, while Minecraft orders copies by the
            // selected pack list.
            if (id.getPath().startsWith(folder + "/") && filter.test(id)) out.put(id, stack.get(stack.size() - 1));
        });
        return out;
    }
}
