/*
 * Checks the zip helpers behind the script library service: uploadLib, found through
 * ServiceLoader, zips this repository's script_modules and returns a file URI, and
 * ZipDirectory.gen zips a folder through a file filter. The second test runs the plain filter and
 * the TypeScript package filter over the same small tree and checks that a target inside a missing
 * folder raises KDException. Results are compared as sets of zip entry names, in which folders end
 * in a slash.
 */
package kd.sdk.bos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kd.bos.exception.KDException;
import kd.bos.kingscript.api.ScriptLibService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceTest {

    @TempDir
    Path dir;

    @Test
    void uploadLibZipsTypingsOfScriptModules() throws Exception {
        // Uses the first implementation registered; orElseThrow fails the test when there is none.
        ScriptLibService service = ServiceLoader.load(ScriptLibService.class).findFirst().orElseThrow();
        String url = service.uploadLib();

        // 本仓库的 script_modules：保留目录，只打包 package.json 与非空的 *.d.ts
        Set<String> entries = entries(Path.of(URI.create(url)));
        // @env/ stays as a folder entry while initialize.js inside it is left out.
        assertTrue(entries.contains("@cosmic/bos-framework/package.json"), entries.toString());
        assertTrue(entries.contains("@cosmic/bos-framework/@env/"), entries.toString());
        assertFalse(entries.contains("@cosmic/bos-framework/@env/initialize.js"), entries.toString());
    }

    @Test
    void genZipsFolderThroughFilter() throws Exception {
        File source = dir.resolve("src").toFile();
        // Tree: a.js, an empty empty.d.ts, and sub holding package.json and a non-empty b.d.ts.
        write("src/a.js", "a");
        write("src/empty.d.ts", "");
        write("src/sub/package.json", "{}");
        write("src/sub/b.d.ts", "b");
        Path all = dir.resolve("all.zip");
        Path typings = dir.resolve("typings.zip");

        // Names are relative to source, so the src folder itself never appears as an entry.
        ZipDirectory.gen(source, all.toFile(), new DefaultFileFilter());
        ZipDirectory.gen(source, typings.toFile(), TypeScriptPackageFileFilter.getInstance());

        assertEquals(Set.of("a.js", "empty.d.ts", "sub/", "sub/package.json", "sub/b.d.ts"), entries(all));
        assertEquals(Set.of("sub/", "sub/package.json", "sub/b.d.ts"), entries(typings));
        // A random folder name that does not exist under the working directory, so writing the zip
        // fails.
        String missing = UUID.randomUUID() + "/out.zip";
        assertThrows(KDException.class, () -> ZipDirectory.gen(source, missing, new DefaultFileFilter()));
    }

    private void write(String relative, String content) throws IOException {
        Path file = dir.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /**
     * Collecting to a set ignores entry order, and try closes the ZipFile.
     */
    private static Set<String> entries(Path zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            return zipFile.stream().map(ZipEntry::getName).collect(Collectors.toSet());
        }
    }
}
