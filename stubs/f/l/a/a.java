// Stand-in for an unidentified file-logging library that the SDK calls under its minified name
// (f.l.a.a.a(context, ...).a(line)); no registry serves it under a known name. It appends each line
// to log.txt in the app's files folder. The flags and the other arguments of the factory are kept
// as given, unread.
package f.l.a;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class a {
    private final File file;

    private a(File file) {
        this.file = file;
    }

    public static a a(Context context, boolean b1, boolean b2, boolean b3, Object o, int i, String s, boolean b4) {
        return new a(new File(context.getFilesDir(), "log.txt"));
    }

    public void a(String line) throws IOException {
        try (Writer out = new FileWriter(file, true)) {
            out.write(line);
            out.write('\n');
        }
    }
}
