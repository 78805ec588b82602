/*
 * Serves files beneath a root directory. The request path is resolved against the root, and
 * anything that normalises outside it is refused. A directory yields its first existing index file
 * and a regular file is written directly. Every other case, including a directory without an
 * index, gets a 404.
 */
package app.web;

import cn.hutool.core.collection.CollUtil;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import http.HttpRequest;
import cn.hutool.http.server.HttpServerResponse;

public class StaticFileHandler implements ResourceHandler {

    public static final String DEFAULT_INDEX = "index.html";

    public final File root;
    /**
     * Tried in order; the first that exists as a file wins.
     */
    public final List<String> indexFiles;

    public StaticFileHandler(String root) {
        this(new File(root));
    }

    public StaticFileHandler(File root) {
        this(root, DEFAULT_INDEX);
    }

    public StaticFileHandler(String root, String... indexFiles) {
        this(new File(root), indexFiles);
    }

    public StaticFileHandler(File root, String... indexFiles) {
        this.root = root;
        this.indexFiles = CollUtil.toList(indexFiles);
    }

    @Override
    public void handle(HttpRequest request, HttpServerResponse response) {
        String path = request.getPath();

        File file = FileUtil.file(root, path);
        if (isInsideRoot(file) && file.exists()) {
            if (file.isDirectory()) {
                // serve the first index file present in the directory
                for (String indexFile : indexFiles) {
                    File index = FileUtil.file(file, indexFile);
                    if (index.exists() && index.isFile()) {
                        response.write(index);
                        return;
                    }
                }
            } else {
                // The request's "name" parameter names the download; it is used only with the
                // served file's own extension, so the content type follows the file.
                String name = request.getParam("name");
                // Example: for report.pdf, name=q3.pdf downloads as q3.pdf, while name=q3.exe or
                // no name falls back to report.pdf.
                response.write(file, FileUtil.extName(file).equalsIgnoreCase(FileUtil.extName(name)) ? name : file.getName());
                return;
            }
        }

        response.send404("404 Not Found !");
    }

    private boolean isInsideRoot(File file) {
        Path base = root.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        // Normalising removes .. segments, so root /srv with path /../etc/x gives /etc/x and is
        // refused. Path.startsWith compares whole name elements, so /srv2 does not count as inside
        // /srv.
        return target.startsWith(base);
    }
}
