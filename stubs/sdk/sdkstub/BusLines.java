// Helper of the map SDK stand-ins (not an SDK class): the bus lines of the replacement server's data file, which transit route search plans over.
package sdkstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the {@code line|id|name|first|last|fare|changed|name@lon,lat;...[|1]} records of the
 * server's data file (system property {@value #FILE_PROPERTY}, by default {@value #DEFAULT_FILE}).
 * Each line runs its stations forwards and, unless its last field is 1 (a loop), backwards.
 */
public final class BusLines {
	public static final String FILE_PROPERTY = "server.data";
	public static final String DEFAULT_FILE = "stubs/server/data.txt";

	/** One line in one direction: its stops in running order, positions GPS (WGS84). */
	public static final class Course {
		public final String lineId;
		/** The line's label, the first word of its name, e.g. "6路". */
		public final String label;
		public final List<String> names = new ArrayList<String>();
		public final List<double[]> points = new ArrayList<double[]>();

		Course(String lineId, String label) {
			this.lineId = lineId;
			this.label = label;
		}

		/** Metres along the course from stop i to stop j (i before j). */
		public double metres(int i, int j) {
			double m = 0;
			for (int k = i; k < j; k++) {
				m += Geo.distance(points.get(k)[0], points.get(k)[1], points.get(k + 1)[0], points.get(k + 1)[1]);
			}
			return m;
		}
	}

	private BusLines() {
	}

	public static List<Course> courses() throws IOException {
		List<Course> list = new ArrayList<Course>();
		String file = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
		for (String s : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = s.trim().split("\\|", -1);
			if (!"line".equals(f[0]) || f.length < 8) {
				continue;
			}
			Course forward = new Course(f[1], f[2].split(" ")[0]);
			for (String st : f[7].split(";")) {
				String[] nameAt = st.split("@");
				String[] lonLat = nameAt[1].split(",");
				forward.names.add(nameAt[0]);
				forward.points.add(new double[] { Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]) });
			}
			list.add(forward);
			if (f.length > 8 && "1".equals(f[8])) {
				continue;
			}
			Course back = new Course(f[1], forward.label);
			back.names.addAll(forward.names);
			back.points.addAll(forward.points);
			Collections.reverse(back.names);
			Collections.reverse(back.points);
			list.add(back);
		}
		return list;
	}
}
