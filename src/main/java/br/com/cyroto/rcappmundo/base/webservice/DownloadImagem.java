package br.com.cyroto.rcappmundo.base.webservice;

/**
 * Downloads an image from a URL into a file, replacing the file.
 */
public class DownloadImagem {
    /**
     * A null URL does nothing; a failed download is logged. Downloader.downloadAppColor already does
     * this download and reads neither its context nor its radio.
     */
    public void DownloadFromUrl(String imageURL, String fileName) {
        Downloader.downloadAppColor(null, imageURL, fileName, null);
    }
}
