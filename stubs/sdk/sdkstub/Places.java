// Helper of the map SDK stand-ins (not an SDK class): reads the places file that place search and reverse geocoding answer from.
package sdkstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The places file has one place a line, {@code name,address,lat,lon} (address without province
 * and city, bd09ll degrees); blank lines and lines starting with # are skipped. Its path is the
 * system property {@value #FILE_PROPERTY}, by default {@value #DEFAULT_FILE} (relative to the
 * working directory). Every place lies in {@link #CITY}.
 */
public final class Places {
	public static final String FILE_PROPERTY = "places.file";
	public static final String DEFAULT_FILE = "stubs/places.txt";
	public static final String CITY = "南宁";
	/** What a full address of a place in the city starts with. */
	public static final String CITY_PREFIX = "广西壮族自治区南宁市";
	/** A point farther than this from every place is outside the city. */
	public static final double CITY_RADIUS_METRES = 30000;

	public static final class Place {
		public final String name;
		public final String address;
		public final double lat;
		public final double lon;

		Place(String name, String address, double lat, double lon) {
			this.name = name;
			this.address = address;
			this.lat = lat;
			this.lon = lon;
		}

		public double distanceTo(double lat, double lon) {
			return Geo.distance(this.lat, this.lon, lat, lon);
		}
	}

	private Places() {
	}

	public static List<Place> all() throws IOException {
		List<Place> list = new ArrayList<Place>();
		String file = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(",");
			try {
				list.add(new Place(f[0].trim(), f[1].trim(), Double.parseDouble(f[2].trim()),
						Double.parseDouble(f[3].trim())));
			} catch (RuntimeException e) {
				throw new IOException(file + ": bad line: " + line, e);
			}
		}
		return list;
	}

	/** Places whose name or address contains the keyword (ignoring case); none for a blank one. */
	public static List<Place> find(String keyword) throws IOException {
		List<Place> found = new ArrayList<Place>();
		String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		if (key.isEmpty()) {
			return found;
		}
		for (Place p : all()) {
			if (p.name.toLowerCase(Locale.ROOT).contains(key) || p.address.toLowerCase(Locale.ROOT).contains(key)) {
				found.add(p);
			}
		}
		return found;
	}

	/** All places, nearest to the point first. */
	public static List<Place> byDistance(final double lat, final double lon) throws IOException {
		List<Place> list = all();
		list.sort(Comparator.comparingDouble((Place p) -> p.distanceTo(lat, lon)));
		return list;
	}

	/** Whether a search restricted to this city name can find places of the file. */
	public static boolean inCity(String city) {
		String c = city == null ? "" : city.trim();
		return c.isEmpty() || c.startsWith(CITY) || (CITY + "市").startsWith(c);
	}
}
