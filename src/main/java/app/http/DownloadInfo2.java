/*
 * Snapshot of a transfer's path, byte counts and last-modified value.
 */
package app.http;

public class DownloadInfo2 {
    public int totalLength;

    public int downloadedLength;

    public String filePath;

    public String lastModified;
}
