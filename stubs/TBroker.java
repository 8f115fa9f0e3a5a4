// Stand-in for the broker program and the search server behind it. It searches the UTF-8 file
// <search base>.txt in this folder (a header line of tab-separated field names, then a record a
// line) and answers by the broker protocol, in GBK. Host, port, user and password are accepted
// and not used: no server is contacted and there is no sign-in.
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Scores each record by counting non-overlapping occurrences of the word across all its fields and
 * keeps records that score above zero. It sorts them by score, highest first, or by the named
 * field, then prints a header element and each hit's score and chosen columns, every element
 * followed by a backtick line. With -1 it repeats this for successive pages until the hits run
 * out. With -i it reads input lines until "close" and answers nothing.
 */
public class TBroker
{
    record Hit(int relevance, String[] values)
    {
    }

    static PrintStream out;

    public static void main(String[] args) throws Exception
    {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "GBK");
        element("TBroker stand-in 1.0");
        try
        {
            run(new ArrayList<String>(Arrays.asList(args)));
        }
        catch (Exception e)
        {
            PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true, "GBK");
            err.println(e.getMessage());
            err.println("`");
            System.exit(1);
        }
    }

    static void element(Object value)
    {
        out.println(value);
        out.println("`");
    }

    // Arguments: host port user password [-i] base word sort columns [-1] start end
    static void run(List<String> args) throws Exception
    {
        boolean interact = args.size() > 4 && args.get(4).equals("-i");
        if (interact)
            args.remove(4);
        boolean cursor = args.size() > 8 && args.get(8).equals("-1");
        if (cursor)
            args.remove(8);
        if (args.size() != 10)
            throw new Exception("Usage: tbroker host port user password [-i] base word sort columns [-1] start end");
        if (interact)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "GBK"));
            for (String line = in.readLine(); line != null && !line.equals("close"); line = in.readLine())
            {
            }
            return;
        }
        Path file = Path.of(args.get(4) + ".txt");
        if (!Files.exists(file))
            throw new Exception("Unknown search base: " + args.get(4));
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        List<String> fields = Arrays.asList(lines.get(0).split("\t"));
        String word = args.get(5);
        String sort = args.get(6);
        String[] columns = args.get(7).split(",");
        for (String column : columns)
            if (!fields.contains(column))
                throw new Exception("Unknown column: " + column);
        if (!sort.equals("RELEVANCE") && !fields.contains(sort))
            throw new Exception("Unknown sort field: " + sort);

        List<Hit> hits = new ArrayList<Hit>();
        for (String line : lines.subList(1, lines.size()))
        {
            String[] values = line.split("\t", -1);
            int relevance = 0;
            for (String value : values)
                relevance += count(value, word);
            if (relevance > 0)
                hits.add(new Hit(relevance, values));
        }
        // List.sort is stable, so ties keep file order.
        if (sort.equals("RELEVANCE"))
            hits.sort(Comparator.comparingInt(Hit::relevance).reversed());
        else
            hits.sort(Comparator.comparing(hit -> hit.values()[fields.indexOf(sort)]));

        int start = Integer.parseInt(args.get(8));
        int end = Integer.parseInt(args.get(9));
        do
        {
            int last = Math.max(Math.min(end, hits.size() - 1), start - 1);
            element(hits.size() + " " + start + " " + last + "\nRELEVANCE\n" + String.join("\n", columns));
            for (int k = start; k <= last; k++)
            {
                element(hits.get(k).relevance());
                for (String column : columns)
                    element(hits.get(k).values()[fields.indexOf(column)]);
            }
            int length = end - start + 1;
            start = end + 1;
            end += length;
        }
        while (cursor && start < hits.size());
    }

    static int count(String text, String word)
    {
        int n = 0;
        for (int i = text.indexOf(word); !word.isEmpty() && i >= 0; i = text.indexOf(word, i + word.length()))
            n++;
        return n;
    }
}
