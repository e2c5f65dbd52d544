// Stand-in: ijkplayer's data source of a local file (not served); IjkMediaPlayer plays its path.
package tv.danmaku.ijk.media.player.widget.media;

import java.io.File;

public class FileMediaDataSource {

    private final File file;

    public FileMediaDataSource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
