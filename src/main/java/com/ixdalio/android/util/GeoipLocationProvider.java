/*
 * Estimates a coarse device position without GPS on a background thread and hands it to a
 * listener, which must be set before request() is called. request() starts at most one worker
 * thread at a time, and that thread runs getLocation() through up to three stages, stopping at the
 * first that yields a Location: coordinates from a JSON web reply; then a country code from that
 * reply or from a plain-text service; then the country of the device locale. getLocationForCountry
 * turns a two-letter code into one preset point from a fixed table. The worker stores its result
 * in the shared location field, clears the busy marker and posts the listener callback, passing
 * null when every stage fails.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/** will provide a location based on IP address. */
public class GeoipLocationProvider {
	/**
	 * Callback for request(). It receives either a Location from one of the stages of
	 * getLocation() or null, so implementations must handle null.
	 */
	public interface LocationListener {
		/**
		 * Runs inside the Runnable given to AppUtil.runOnUiThread. It is called once per request()
		 * that actually starts a worker, and only if a listener is still set when that Runnable
		 * runs.
		 */
		public void onLocationSet(Location location);
	}
	
	/**
	 * Read only in the last stage of getLocation(), to get the configured locale's country. The
	 * provider keeps this reference for its whole lifetime.
	 */
	private Context context;
	/**
	 * Read twice: request() refuses to start without it, and the posted callback reads it again
	 * when it runs. Whichever listener is set at that later moment receives the result.
	 */
	private LocationListener listener = null;
	/**
	 * Serves as the busy marker: non-null from the start of a lookup until the worker has its
	 * result. While it is set, further request() calls are logged and dropped; they are not
	 * queued.
	 */
	private Thread thread = null;
	/**
	 * Holds the latest result. It is written by the worker; the UI callback gets the worker's own
	 * result instead.
	 */
	private Location location = null;
	
	/**
	 * With this constructor, request() does nothing but log until setLocationListener supplies a
	 * listener.
	 */
	public GeoipLocationProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * Equivalent to the single-argument constructor followed by setLocationListener(listener).
	 */
	public GeoipLocationProvider(Context context, LocationListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Can be called while a lookup is running. The posted callback reads the field only when it
	 * executes, so the listener set last receives the pending result, and passing null cancels
	 * delivery.
	 */
	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	/** get a location from default http://freegeoip.net/json/ interface*/
	private Location getLocation() {
		// Boxed Doubles stay null until their key is read. Later checks can therefore tell a
		// missing coordinate apart from a real value of 0.0.
		Double latitude = null;
		Double longitude = null;
		String countryCode = null;

		// Declared outside the try so the finally block can close the reader even when parsing
		// fails partway through.
		JsonReader reader = null;
		try {
			// First stage: a JSON geolocation service. Any IOException from here to endObject()
			// jumps to the catch, and the fallback stages then run.
			InputStream in = NetworkUtil.getInputStreamForUrl("http://freegeoip.net/json/");
			// The response bytes are decoded as UTF-8 before JsonReader tokenises them.
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			// The response must open with a JSON object. Only its top-level members are examined;
			// nested objects are passed over as whole values.
			reader.beginObject();
			// Clears any result from an earlier run once the reply has opened. The null checks
			// below then reflect only what this call produces.
			location = null;
			// Each member takes two passes when its name is not one of the three wanted keys. For
			// {"city":"x","latitude":48.1}, pass 1 reads the name "city" and leaves its value
			// unread. Pass 2 peeks a STRING and skips it. Pass 3 reads "latitude", and nextDouble
			// stores 48.1.
			while (reader.hasNext()) {
				// After a name has been consumed without reading its value, the next token is that
				// value rather than a NAME. The else branch skips it, keeping the reader in step.
				if (reader.peek() == JsonToken.NAME) {
					String name = reader.nextName();
					if (name.equals("latitude")) {
						// The value is consumed right after its name, so the next pass sees a NAME
						// again. A later duplicate "latitude" key overwrites the earlier one.
						latitude = reader.nextDouble();
					} else if (name.equals("longitude")) {
						longitude = reader.nextDouble();
					} else if (name.equals("country_code")) {
						// Kept even when the coordinates are missing. The country stage below then
						// uses this code and does not call the second service.
						countryCode = reader.nextString();
					}
				} else {
					reader.skipValue();
				}
			}
			// Consumes the closing brace. It is reached only after hasNext() returns false for the
			// object.
			reader.endObject();

			// Both coordinates are required. A reply that has only latitude produces no Location
			// here and falls through to the country stages.
			if(latitude != null && longitude != null) {
				if(Analytics.LOG) {
					Log.i("IDMOBILE", "geolocation from freegeoip.net");
				}
				// The provider string "geoip" is the same one getLocationForCountry uses. A
				// listener therefore cannot tell a fetched point from a table point by its
				// provider.
				location = new Location("geoip");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
			}

		} catch (IOException e) {
			// A failure is printed and then ignored. Values parsed before it still count: a
			// country_code read before the stream broke is still passed to the country stage.
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the wrapped stream. An IOException from close is
			// swallowed so it cannot hide the result.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {}
		}
		// Country stage. It runs only when the JSON stage produced no coordinates.
		if(location == null) {
			// The second service is consulted only when the JSON reply gave no country code. A
			// code from the first reply takes precedence.
			if(countryCode == null) {
				// try another method
				InputStream inputStream = null;
				try {
					// Plain-text service. Its whole response body is expected to be the country
					// code itself.
					inputStream = NetworkUtil.getInputStreamForUrl(" http://www.geoback.example/info/country");
					// get string
					StringBuilder buffer = new StringBuilder();
					// Reads one byte at a time until read() returns -1 at end of stream. Each byte
					// is cast directly to a char, so no charset decoding takes place.
					int ch;
					while ((ch = inputStream.read()) != -1) {
						buffer.append((char) ch);
					}
					// Assigned only after a complete read. An IOException during reading leaves
					// countryCode null, so that stage adds nothing. The body is used as is, with
					// no trimming, and only a body that exactly equals a code in the table gets a
					// match.
					countryCode = buffer.toString();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {}
				}
			}
			// The code may come from either the JSON reply or the plain-text service; both paths
			// reach this branch.
			if(countryCode != null) {
				if(Analytics.LOG) {
					Log.i("IDMOBILE", "country from geoback");
				}
				// Returns null when the code has no table entry. For example, a lowercase "fr"
				// matches nothing, and the locale stage then gets its turn.
				location = getLocationForCountry(countryCode);
			}
		}

		// Last stage. It runs when neither service produced a usable location, including when the
		// device is offline.
		if(location == null) {
			// try the locale method
			Locale locale = context.getResources().getConfiguration().locale;
			// Locale.getCountry returns an uppercase two-letter code when the locale has a region.
			// For a language-only locale it returns no code that getLocationForCountry matches, so
			// the result stays null.
			String country = locale.getCountry();
			if(Analytics.LOG) {
				Log.i("IDMOBILE", "countryCode=" + country);
			}

			// When this lookup fails too, getLocation() returns null and the listener receives
			// null.
			if(country != null) {
				if(Analytics.LOG) {
					Log.i("IDMOBILE", "country from locale");
				}
				location = getLocationForCountry(country);
			}
		}
		
		// Returns the same object that is held in the field. The worker then assigns it to the
		// field again and delivers it.
		return location;
	}
	
	/** request an asynchronous geolocation, will call LocationListener::onLocationSet() on UI thread with 
	 * either null location or valid location:
	 *  - first try http://freegeoip.net/json/ interface
	 *  - second a hard-coded country service (not json, format parsed by simple string) 
	 *  - last default locale parsing
	*/
	public void request() {
		// Without a listener there would be nowhere to deliver the result, so no thread is started
		// and nothing is queued for later.
		if(listener == null) {
			if(Analytics.LOG) {
				Log.e("IDMOBILE", "GeoipLocationProvider.getLocationAsync: no LocationListener set");
			}
			return;
		}
		// Only one lookup runs at a time. A call made while the worker is active is logged and
		// discarded, and its caller receives no callback of its own.
		if(thread == null) {
			// The worker does the network and parsing work of getLocation(), so that blocking I/O
			// stays off the calling thread.
			thread = new Thread(new Runnable() {
			
				@Override
				public void run() {
					// getLocation() also writes this field as it goes. The assignment here stores
					// its final result; the UI callback below delivers this thread's own result,
					// which a later request() cannot overwrite.
					final Location result = getLocation();
					// Leaves the most recent result in the field once the worker finishes, which
					// keeps it consistent with what the listener receives.
					location = result;
					// Cleared before the callback is posted. A listener that calls request() from
					// onLocationSet will therefore start a fresh lookup instead of hitting
					// "already busy".
					thread = null;
					// The callback goes through AppUtil.runOnUiThread, which the method
					// documentation above describes as delivery on the UI thread.
					AppUtil.runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							// Checked again because setLocationListener(null) may have run after
							// request() returned. In that case the result is dropped with a
							// warning.
							if(listener == null) {
								if(Analytics.LOG) {
									Log.w("IDMOBILE", "GeoipLocationProvider.getLocationAsync: no LocationListener set");
								}
								return;
							}
							// This passes the result of this lookup, which may be null. Listeners
							// must handle a null location.
							listener.onLocationSet(result);
							
						}
					});
				}
			});
			// Starts the worker. request() returns at once, and the result arrives only through
			// the listener.
			thread.start();
		} else {
			if(Analytics.LOG) {
				Log.e("IDMOBILE", "GeoipLocationProvider.getLocationAsync: already busy");
			}
		}
	}

	/**
	 * Maps a two-letter country code to one fixed point. Each comparison uses String.equals, so
	 * matching is exact and case-sensitive. Every match creates a new Location with provider
	 * "geoip" that carries only a latitude and a longitude: no accuracy, altitude or time. A
	 * caller that changes the returned object affects nothing else. An unknown code returns null.
	 */
	private static Location getLocationForCountry(String country) {
		// A null code gives null at once, before any comparison.
		if(country == null) {
			return null;
		}
		// Each branch ends in a return, so the chain of plain ifs acts like else-if. The first
		// matching code decides the result, and no later branch is evaluated.
		if(country.equals("AL")) {
			Location location = new Location("geoip");
			location.setLatitude(41.0);
			location.setLongitude(20.0);
			return location;
		} if(country.equals("DZ")) {
			Location location = new Location("geoip");
			location.setLatitude(28.0);
			location.setLongitude(3.0);
			return location;
		} if(country.equals("AS")) {
			Location location = new Location("geoip");
			location.setLatitude(-14.3333);
			location.setLongitude(-170.0);
			return location;
		} if(country.equals("AD")) {
			Location location = new Location("geoip");
			location.setLatitude(42.5);
			location.setLongitude(1.6);
			return location;
		} if(country.equals("AO")) {
			Location location = new Location("geoip");
			location.setLatitude(-12.5);
			location.setLongitude(18.5);
			return location;
		} if(country.equals("AI")) {
			Location location = new Location("geoip");
			location.setLatitude(18.25);
			location.setLongitude(-63.1667);
			return location;
		} if(country.equals("AQ")) {
			Location location = new Location("geoip");
			// Latitude -90.0 is the southern limit of the range Location accepts. Negative
			// latitudes are south of the equator and negative longitudes are west of the prime
			// meridian.
			location.setLatitude(-90.0);
			location.setLongitude(0.0);
			return location;
		} if(country.equals("AG")) {
			Location location = new Location("geoip");
			location.setLatitude(17.05);
			location.setLongitude(-61.8);
			return location;
		} if(country.equals("AR")) {
			// Example trace: getLocationForCountry("AR") fails every comparison above, matches
			// here, and returns latitude -34.0, longitude -64.0.
			Location location = new Location("geoip");
			location.setLatitude(-34.0);
			location.setLongitude(-64.0);
			return location;
		} if(country.equals("AM")) {
			Location location = new Location("geoip");
			location.setLatitude(40.0);
			location.setLongitude(45.0);
			return location;
		} if(country.equals("AW")) {
			Location location = new Location("geoip");
			location.setLatitude(12.5);
			location.setLongitude(-69.9667);
			return location;
		} if(country.equals("AU")) {
			Location location = new Location("geoip");
			location.setLatitude(-27.0);
			location.setLongitude(133.0);
			return location;
		} if(country.equals("AT")) {
			Location location = new Location("geoip");
			location.setLatitude(47.3333);
			location.setLongitude(13.3333);
			return location;
		} if(country.equals("AZ")) {
			Location location = new Location("geoip");
			location.setLatitude(40.5);
			location.setLongitude(47.5);
			return location;
		} if(country.equals("BS")) {
			Location location = new Location("geoip");
			location.setLatitude(24.25);
			location.setLongitude(-76.0);
			return location;
		} if(country.equals("BH")) {
			Location location = new Location("geoip");
			location.setLatitude(26.0);
			location.setLongitude(50.55);
			return location;
		} if(country.equals("BD")) {
			Location location = new Location("geoip");
			location.setLatitude(24.0);
			location.setLongitude(90.0);
			return location;
		} if(country.equals("BB")) {
			Location location = new Location("geoip");
			location.setLatitude(13.1667);
			location.setLongitude(-59.5333);
			return location;
		} if(country.equals("BY")) {
			Location location = new Location("geoip");
			location.setLatitude(53.0);
			location.setLongitude(28.0);
			return location;
		} if(country.equals("BE")) {
			Location location = new Location("geoip");
			location.setLatitude(50.8333);
			location.setLongitude(4.0);
			return location;
		} if(country.equals("BZ")) {
			Location location = new Location("geoip");
			location.setLatitude(17.25);
			location.setLongitude(-88.75);
			return location;
		} if(country.equals("BJ")) {
			Location location = new Location("geoip");
			location.setLatitude(9.5);
			location.setLongitude(2.25);
			return location;
		} if(country.equals("BM")) {
			Location location = new Location("geoip");
			location.setLatitude(32.3333);
			location.setLongitude(-64.75);
			return location;
		} if(country.equals("BT")) {
			Location location = new Location("geoip");
			location.setLatitude(27.5);
			location.setLongitude(90.5);
			return location;
		} if(country.equals("BO")) {
			Location location = new Location("geoip");
			location.setLatitude(-17.0);
			location.setLongitude(-65.0);
			return location;
		} if(country.equals("BA")) {
			Location location = new Location("geoip");
			location.setLatitude(44.0);
			location.setLongitude(18.0);
			return location;
		} if(country.equals("BW")) {
			Location location = new Location("geoip");
			location.setLatitude(-22.0);
			location.setLongitude(24.0);
			return location;
		} if(country.equals("BV")) {
			Location location = new Location("geoip");
			location.setLatitude(-54.4333);
			location.setLongitude(3.4);
			return location;
		} if(country.equals("BR")) {
			Location location = new Location("geoip");
			location.setLatitude(-10.0);
			location.setLongitude(-55.0);
			return location;
		} if(country.equals("IO")) {
			Location location = new Location("geoip");
			location.setLatitude(-6.0);
			location.setLongitude(71.5);
			return location;
		} if(country.equals("BN")) {
			Location location = new Location("geoip");
			location.setLatitude(4.5);
			location.setLongitude(114.6667);
			return location;
		} if(country.equals("BG")) {
			Location location = new Location("geoip");
			location.setLatitude(43.0);
			location.setLongitude(25.0);
			return location;
		} if(country.equals("BF")) {
			Location location = new Location("geoip");
			location.setLatitude(13.0);
			location.setLongitude(-2.0);
			return location;
		} if(country.equals("BI")) {
			Location location = new Location("geoip");
			location.setLatitude(-3.5);
			location.setLongitude(30.0);
			return location;
		} if(country.equals("KH")) {
			Location location = new Location("geoip");
			location.setLatitude(13.0);
			location.setLongitude(105.0);
			return location;
		} if(country.equals("CM")) {
			Location location = new Location("geoip");
			location.setLatitude(6.0);
			location.setLongitude(12.0);
			return location;
		} if(country.equals("CA")) {
			// Values are stored as doubles. Whole degrees such as 60.0 and -95.0 are mixed with
			// four-decimal values elsewhere in the table; the code treats every entry the same
			// way.
			Location location = new Location("geoip");
			location.setLatitude(60.0);
			location.setLongitude(-95.0);
			return location;
		} if(country.equals("CV")) {
			Location location = new Location("geoip");
			location.setLatitude(16.0);
			location.setLongitude(-24.0);
			return location;
		} if(country.equals("KY")) {
			Location location = new Location("geoip");
			location.setLatitude(19.5);
			location.setLongitude(-80.5);
			return location;
		} if(country.equals("CF")) {
			Location location = new Location("geoip");
			location.setLatitude(7.0);
			location.setLongitude(21.0);
			return location;
		} if(country.equals("TD")) {
			Location location = new Location("geoip");
			location.setLatitude(15.0);
			location.setLongitude(19.0);
			return location;
		} if(country.equals("CL")) {
			Location location = new Location("geoip");
			location.setLatitude(-30.0);
			location.setLongitude(-71.0);
			return location;
		} if(country.equals("CN")) {
			Location location = new Location("geoip");
			location.setLatitude(35.0);
			location.setLongitude(105.0);
			return location;
		} if(country.equals("CX")) {
			Location location = new Location("geoip");
			location.setLatitude(-10.5);
			location.setLongitude(105.6667);
			return location;
		} if(country.equals("CC")) {
			Location location = new Location("geoip");
			location.setLatitude(-12.5);
			location.setLongitude(96.8333);
			return location;
		} if(country.equals("CO")) {
			Location location = new Location("geoip");
			location.setLatitude(4.0);
			location.setLongitude(-72.0);
			return location;
		} if(country.equals("KM")) {
			Location location = new Location("geoip");
			location.setLatitude(-12.1667);
			location.setLongitude(44.25);
			return location;
		} if(country.equals("CG")) {
			Location location = new Location("geoip");
			location.setLatitude(-1.0);
			location.setLongitude(15.0);
			return location;
		} if(country.equals("CD")) {
			Location location = new Location("geoip");
			// Latitude 0.0 and longitude 0.0 are ordinary values here. A returned Location is
			// never signalled by zeros, only by null when no branch matches.
			location.setLatitude(0.0);
			location.setLongitude(25.0);
			return location;
		} if(country.equals("CK")) {
			Location location = new Location("geoip");
			location.setLatitude(-21.2333);
			location.setLongitude(-159.7667);
			return location;
		} if(country.equals("CR")) {
			Location location = new Location("geoip");
			location.setLatitude(10.0);
			location.setLongitude(-84.0);
			return location;
		} if(country.equals("CI")) {
			Location location = new Location("geoip");
			location.setLatitude(8.0);
			location.setLongitude(-5.0);
			return location;
		} if(country.equals("HR")) {
			Location location = new Location("geoip");
			location.setLatitude(45.1667);
			location.setLongitude(15.5);
			return location;
		} if(country.equals("CU")) {
			Location location = new Location("geoip");
			location.setLatitude(21.5);
			location.setLongitude(-80.0);
			return location;
		} if(country.equals("CY")) {
			Location location = new Location("geoip");
			location.setLatitude(35.0);
			location.setLongitude(33.0);
			return location;
		} if(country.equals("CZ")) {
			Location location = new Location("geoip");
			location.setLatitude(49.75);
			location.setLongitude(15.5);
			return location;
		} if(country.equals("DK")) {
			Location location = new Location("geoip");
			location.setLatitude(56.0);
			location.setLongitude(10.0);
			return location;
		} if(country.equals("DJ")) {
			Location location = new Location("geoip");
			location.setLatitude(11.5);
			location.setLongitude(43.0);
			return location;
		} if(country.equals("DM")) {
			Location location = new Location("geoip");
			location.setLatitude(15.4167);
			location.setLongitude(-61.3333);
			return location;
		} if(country.equals("DO")) {
			Location location = new Location("geoip");
			location.setLatitude(19.0);
			location.setLongitude(-70.6667);
			return location;
		} if(country.equals("EC")) {
			Location location = new Location("geoip");
			location.setLatitude(-2.0);
			location.setLongitude(-77.5);
			return location;
		} if(country.equals("EG")) {
			Location location = new Location("geoip");
			location.setLatitude(27.0);
			location.setLongitude(30.0);
			return location;
		} if(country.equals("SV")) {
			Location location = new Location("geoip");
			location.setLatitude(13.8333);
			location.setLongitude(-88.9167);
			return location;
		} if(country.equals("GQ")) {
			Location location = new Location("geoip");
			location.setLatitude(2.0);
			location.setLongitude(10.0);
			return location;
		} if(country.equals("ER")) {
			Location location = new Location("geoip");
			location.setLatitude(15.0);
			location.setLongitude(39.0);
			return location;
		} if(country.equals("EE")) {
			Location location = new Location("geoip");
			location.setLatitude(59.0);
			location.setLongitude(26.0);
			return location;
		} if(country.equals("ET")) {
			Location location = new Location("geoip");
			location.setLatitude(8.0);
			location.setLongitude(38.0);
			return location;
		} if(country.equals("FK")) {
			Location location = new Location("geoip");
			location.setLatitude(-51.75);
			location.setLongitude(-59.0);
			return location;
		} if(country.equals("FO")) {
			Location location = new Location("geoip");
			location.setLatitude(62.0);
			location.setLongitude(-7.0);
			return location;
		} if(country.equals("FJ")) {
			Location location = new Location("geoip");
			location.setLatitude(-18.0);
			location.setLongitude(175.0);
			return location;
		} if(country.equals("FI")) {
			Location location = new Location("geoip");
			location.setLatitude(64.0);
			location.setLongitude(26.0);
			return location;
		} if(country.equals("FR")) {
			Location location = new Location("geoip");
			location.setLatitude(46.0);
			location.setLongitude(2.0);
			return location;
		} if(country.equals("GF")) {
			Location location = new Location("geoip");
			location.setLatitude(4.0);
			location.setLongitude(-53.0);
			return location;
		} if(country.equals("PF")) {
			Location location = new Location("geoip");
			location.setLatitude(-15.0);
			location.setLongitude(-140.0);
			return location;
		} if(country.equals("TF")) {
			Location location = new Location("geoip");
			location.setLatitude(-43.0);
			location.setLongitude(67.0);
			return location;
		} if(country.equals("GA")) {
			Location location = new Location("geoip");
			location.setLatitude(-1.0);
			location.setLongitude(11.75);
			return location;
		} if(country.equals("GM")) {
			Location location = new Location("geoip");
			location.setLatitude(13.4667);
			location.setLongitude(-16.5667);
			return location;
		} if(country.equals("GE")) {
			Location location = new Location("geoip");
			location.setLatitude(42.0);
			location.setLongitude(43.5);
			return location;
		} if(country.equals("DE")) {
			Location location = new Location("geoip");
			location.setLatitude(51.0);
			location.setLongitude(9.0);
			return location;
		} if(country.equals("GH")) {
			Location location = new Location("geoip");
			location.setLatitude(8.0);
			location.setLongitude(-2.0);
			return location;
		} if(country.equals("GI")) {
			Location location = new Location("geoip");
			location.setLatitude(36.1833);
			location.setLongitude(-5.3667);
			return location;
		} if(country.equals("GR")) {
			Location location = new Location("geoip");
			location.setLatitude(39.0);
			location.setLongitude(22.0);
			return location;
		} if(country.equals("GL")) {
			Location location = new Location("geoip");
			location.setLatitude(72.0);
			location.setLongitude(-40.0);
			return location;
		} if(country.equals("GD")) {
			Location location = new Location("geoip");
			location.setLatitude(12.1167);
			location.setLongitude(-61.6667);
			return location;
		} if(country.equals("GP")) {
			Location location = new Location("geoip");
			location.setLatitude(16.25);
			location.setLongitude(-61.5833);
			return location;
		} if(country.equals("GU")) {
			Location location = new Location("geoip");
			location.setLatitude(13.4667);
			location.setLongitude(144.7833);
			return location;
		} if(country.equals("GT")) {
			Location location = new Location("geoip");
			location.setLatitude(15.5);
			location.setLongitude(-90.25);
			return location;
		} if(country.equals("GG")) {
			Location location = new Location("geoip");
			location.setLatitude(49.5);
			location.setLongitude(-2.56);
			return location;
		} if(country.equals("GN")) {
			Location location = new Location("geoip");
			location.setLatitude(11.0);
			location.setLongitude(-10.0);
			return location;
		} if(country.equals("GW")) {
			Location location = new Location("geoip");
			location.setLatitude(12.0);
			location.setLongitude(-15.0);
			return location;
		} if(country.equals("GY")) {
			Location location = new Location("geoip");
			location.setLatitude(5.0);
			location.setLongitude(-59.0);
			return location;
		} if(country.equals("HT")) {
			Location location = new Location("geoip");
			location.setLatitude(19.0);
			location.setLongitude(-72.4167);
			return location;
		} if(country.equals("HM")) {
			Location location = new Location("geoip");
			location.setLatitude(-53.1);
			location.setLongitude(72.5167);
			return location;
		} if(country.equals("VA")) {
			Location location = new Location("geoip");
			location.setLatitude(41.9);
			location.setLongitude(12.45);
			return location;
		} if(country.equals("HN")) {
			Location location = new Location("geoip");
			location.setLatitude(15.0);
			location.setLongitude(-86.5);
			return location;
		} if(country.equals("HK")) {
			Location location = new Location("geoip");
			location.setLatitude(22.25);
			location.setLongitude(114.1667);
			return location;
		} if(country.equals("HU")) {
			Location location = new Location("geoip");
			location.setLatitude(47.0);
			location.setLongitude(20.0);
			return location;
		} if(country.equals("IS")) {
			Location location = new Location("geoip");
			location.setLatitude(65.0);
			location.setLongitude(-18.0);
			return location;
		} if(country.equals("IN")) {
			Location location = new Location("geoip");
			location.setLatitude(20.0);
			location.setLongitude(77.0);
			return location;
		} if(country.equals("ID")) {
			Location location = new Location("geoip");
			location.setLatitude(-5.0);
			location.setLongitude(120.0);
			return location;
		} if(country.equals("IR")) {
			Location location = new Location("geoip");
			location.setLatitude(32.0);
			location.setLongitude(53.0);
			return location;
		} if(country.equals("IQ")) {
			Location location = new Location("geoip");
			location.setLatitude(33.0);
			location.setLongitude(44.0);
			return location;
		} if(country.equals("IE")) {
			Location location = new Location("geoip");
			location.setLatitude(53.0);
			location.setLongitude(-8.0);
			return location;
		} if(country.equals("IM")) {
			Location location = new Location("geoip");
			location.setLatitude(54.23);
			location.setLongitude(-4.55);
			return location;
		} if(country.equals("IL")) {
			Location location = new Location("geoip");
			location.setLatitude(31.5);
			location.setLongitude(34.75);
			return location;
		} if(country.equals("IT")) {
			Location location = new Location("geoip");
			location.setLatitude(42.8333);
			location.setLongitude(12.8333);
			return location;
		} if(country.equals("JM")) {
			Location location = new Location("geoip");
			location.setLatitude(18.25);
			location.setLongitude(-77.5);
			return location;
		} if(country.equals("JP")) {
			Location location = new Location("geoip");
			location.setLatitude(36.0);
			location.setLongitude(138.0);
			return location;
		} if(country.equals("JE")) {
			Location location = new Location("geoip");
			location.setLatitude(49.21);
			location.setLongitude(-2.13);
			return location;
		} if(country.equals("JO")) {
			Location location = new Location("geoip");
			location.setLatitude(31.0);
			location.setLongitude(36.0);
			return location;
		} if(country.equals("KZ")) {
			Location location = new Location("geoip");
			location.setLatitude(48.0);
			location.setLongitude(68.0);
			return location;
		} if(country.equals("KE")) {
			Location location = new Location("geoip");
			location.setLatitude(1.0);
			location.setLongitude(38.0);
			return location;
		} if(country.equals("KI")) {
			Location location = new Location("geoip");
			location.setLatitude(1.4167);
			location.setLongitude(173.0);
			return location;
		} if(country.equals("KP")) {
			Location location = new Location("geoip");
			location.setLatitude(40.0);
			location.setLongitude(127.0);
			return location;
		} if(country.equals("KR")) {
			Location location = new Location("geoip");
			location.setLatitude(37.0);
			location.setLongitude(127.5);
			return location;
		} if(country.equals("KW")) {
			Location location = new Location("geoip");
			location.setLatitude(29.3375);
			location.setLongitude(47.6581);
			return location;
		} if(country.equals("KG")) {
			Location location = new Location("geoip");
			location.setLatitude(41.0);
			location.setLongitude(75.0);
			return location;
		} if(country.equals("LA")) {
			Location location = new Location("geoip");
			location.setLatitude(18.0);
			location.setLongitude(105.0);
			return location;
		} if(country.equals("LV")) {
			Location location = new Location("geoip");
			location.setLatitude(57.0);
			location.setLongitude(25.0);
			return location;
		} if(country.equals("LB")) {
			Location location = new Location("geoip");
			location.setLatitude(33.8333);
			location.setLongitude(35.8333);
			return location;
		} if(country.equals("LS")) {
			Location location = new Location("geoip");
			location.setLatitude(-29.5);
			location.setLongitude(28.5);
			return location;
		} if(country.equals("LR")) {
			Location location = new Location("geoip");
			location.setLatitude(6.5);
			location.setLongitude(-9.5);
			return location;
		} if(country.equals("LY")) {
			Location location = new Location("geoip");
			location.setLatitude(25.0);
			location.setLongitude(17.0);
			return location;
		} if(country.equals("LI")) {
			Location location = new Location("geoip");
			location.setLatitude(47.1667);
			location.setLongitude(9.5333);
			return location;
		} if(country.equals("LT")) {
			Location location = new Location("geoip");
			location.setLatitude(56.0);
			location.setLongitude(24.0);
			return location;
		} if(country.equals("LU")) {
			Location location = new Location("geoip");
			location.setLatitude(49.75);
			location.setLongitude(6.1667);
			return location;
		} if(country.equals("MO")) {
			Location location = new Location("geoip");
			location.setLatitude(22.1667);
			location.setLongitude(113.55);
			return location;
		} if(country.equals("MK")) {
			Location location = new Location("geoip");
			location.setLatitude(41.8333);
			location.setLongitude(22.0);
			return location;
		} if(country.equals("MG")) {
			Location location = new Location("geoip");
			location.setLatitude(-20.0);
			location.setLongitude(47.0);
			return location;
		} if(country.equals("MW")) {
			Location location = new Location("geoip");
			location.setLatitude(-13.5);
			location.setLongitude(34.0);
			return location;
		} if(country.equals("MY")) {
			Location location = new Location("geoip");
			location.setLatitude(2.5);
			location.setLongitude(112.5);
			return location;
		} if(country.equals("MV")) {
			Location location = new Location("geoip");
			location.setLatitude(3.25);
			location.setLongitude(73.0);
			return location;
		} if(country.equals("ML")) {
			Location location = new Location("geoip");
			location.setLatitude(17.0);
			location.setLongitude(-4.0);
			return location;
		} if(country.equals("MT")) {
			Location location = new Location("geoip");
			location.setLatitude(35.8333);
			location.setLongitude(14.5833);
			return location;
		} if(country.equals("MH")) {
			Location location = new Location("geoip");
			location.setLatitude(9.0);
			location.setLongitude(168.0);
			return location;
		} if(country.equals("MQ")) {
			Location location = new Location("geoip");
			location.setLatitude(14.6667);
			location.setLongitude(-61.0);
			return location;
		} if(country.equals("MR")) {
			Location location = new Location("geoip");
			location.setLatitude(20.0);
			location.setLongitude(-12.0);
			return location;
		} if(country.equals("MU")) {
			Location location = new Location("geoip");
			location.setLatitude(-20.2833);
			location.setLongitude(57.55);
			return location;
		} if(country.equals("YT")) {
			Location location = new Location("geoip");
			location.setLatitude(-12.8333);
			location.setLongitude(45.1667);
			return location;
		} if(country.equals("MX")) {
			Location location = new Location("geoip");
			location.setLatitude(23.0);
			location.setLongitude(-102.0);
			return location;
		} if(country.equals("FM")) {
			Location location = new Location("geoip");
			location.setLatitude(6.9167);
			location.setLongitude(158.25);
			return location;
		} if(country.equals("MD")) {
			Location location = new Location("geoip");
			location.setLatitude(47.0);
			location.setLongitude(29.0);
			return location;
		} if(country.equals("MC")) {
			Location location = new Location("geoip");
			location.setLatitude(43.7333);
			location.setLongitude(7.4);
			return location;
		} if(country.equals("MN")) {
			Location location = new Location("geoip");
			location.setLatitude(46.0);
			location.setLongitude(105.0);
			return location;
		} if(country.equals("ME")) {
			Location location = new Location("geoip");
			location.setLatitude(42.0);
			location.setLongitude(19.0);
			return location;
		} if(country.equals("MS")) {
			Location location = new Location("geoip");
			location.setLatitude(16.75);
			location.setLongitude(-62.2);
			return location;
		} if(country.equals("MA")) {
			Location location = new Location("geoip");
			location.setLatitude(32.0);
			location.setLongitude(-5.0);
			return location;
		} if(country.equals("MZ")) {
			Location location = new Location("geoip");
			location.setLatitude(-18.25);
			location.setLongitude(35.0);
			return location;
		} if(country.equals("MM")) {
			Location location = new Location("geoip");
			location.setLatitude(22.0);
			location.setLongitude(98.0);
			return location;
		} if(country.equals("NA")) {
			Location location = new Location("geoip");
			location.setLatitude(-22.0);
			location.setLongitude(17.0);
			return location;
		} if(country.equals("NR")) {
			Location location = new Location("geoip");
			location.setLatitude(-0.5333);
			location.setLongitude(166.9167);
			return location;
		} if(country.equals("NP")) {
			Location location = new Location("geoip");
			location.setLatitude(28.0);
			location.setLongitude(84.0);
			return location;
		} if(country.equals("NL")) {
			Location location = new Location("geoip");
			location.setLatitude(52.5);
			location.setLongitude(5.75);
			return location;
		} if(country.equals("AN")) {
			Location location = new Location("geoip");
			location.setLatitude(12.25);
			location.setLongitude(-68.75);
			return location;
		} if(country.equals("NC")) {
			Location location = new Location("geoip");
			location.setLatitude(-21.5);
			location.setLongitude(165.5);
			return location;
		} if(country.equals("NZ")) {
			Location location = new Location("geoip");
			location.setLatitude(-41.0);
			location.setLongitude(174.0);
			return location;
		} if(country.equals("NI")) {
			Location location = new Location("geoip");
			location.setLatitude(13.0);
			location.setLongitude(-85.0);
			return location;
		} if(country.equals("NE")) {
			Location location = new Location("geoip");
			location.setLatitude(16.0);
			location.setLongitude(8.0);
			return location;
		} if(country.equals("NG")) {
			Location location = new Location("geoip");
			location.setLatitude(10.0);
			location.setLongitude(8.0);
			return location;
		} if(country.equals("NU")) {
			Location location = new Location("geoip");
			location.setLatitude(-19.0333);
			location.setLongitude(-169.8667);
			return location;
		} if(country.equals("NF")) {
			Location location = new Location("geoip");
			location.setLatitude(-29.0333);
			location.setLongitude(167.95);
			return location;
		} if(country.equals("MP")) {
			Location location = new Location("geoip");
			location.setLatitude(15.2);
			location.setLongitude(145.75);
			return location;
		} if(country.equals("NO")) {
			Location location = new Location("geoip");
			location.setLatitude(62.0);
			location.setLongitude(10.0);
			return location;
		} if(country.equals("OM")) {
			Location location = new Location("geoip");
			location.setLatitude(21.0);
			location.setLongitude(57.0);
			return location;
		} if(country.equals("PK")) {
			Location location = new Location("geoip");
			location.setLatitude(30.0);
			location.setLongitude(70.0);
			return location;
		} if(country.equals("PW")) {
			Location location = new Location("geoip");
			location.setLatitude(7.5);
			location.setLongitude(134.5);
			return location;
		} if(country.equals("PS")) {
			Location location = new Location("geoip");
			location.setLatitude(32.0);
			location.setLongitude(35.25);
			return location;
		} if(country.equals("PA")) {
			Location location = new Location("geoip");
			location.setLatitude(9.0);
			location.setLongitude(-80.0);
			return location;
		} if(country.equals("PG")) {
			Location location = new Location("geoip");
			location.setLatitude(-6.0);
			location.setLongitude(147.0);
			return location;
		} if(country.equals("PY")) {
			Location location = new Location("geoip");
			location.setLatitude(-23.0);
			location.setLongitude(-58.0);
			return location;
		} if(country.equals("PE")) {
			Location location = new Location("geoip");
			location.setLatitude(-10.0);
			location.setLongitude(-76.0);
			return location;
		} if(country.equals("PH")) {
			Location location = new Location("geoip");
			location.setLatitude(13.0);
			location.setLongitude(122.0);
			return location;
		} if(country.equals("PN")) {
			Location location = new Location("geoip");
			location.setLatitude(-24.7);
			location.setLongitude(-127.4);
			return location;
		} if(country.equals("PL")) {
			Location location = new Location("geoip");
			location.setLatitude(52.0);
			location.setLongitude(20.0);
			return location;
		} if(country.equals("PT")) {
			Location location = new Location("geoip");
			location.setLatitude(39.5);
			location.setLongitude(-8.0);
			return location;
		} if(country.equals("PR")) {
			Location location = new Location("geoip");
			location.setLatitude(18.25);
			location.setLongitude(-66.5);
			return location;
		} if(country.equals("QA")) {
			Location location = new Location("geoip");
			location.setLatitude(25.5);
			location.setLongitude(51.25);
			return location;
		} if(country.equals("RE")) {
			Location location = new Location("geoip");
			location.setLatitude(-21.1);
			location.setLongitude(55.6);
			return location;
		} if(country.equals("RO")) {
			Location location = new Location("geoip");
			location.setLatitude(46.0);
			location.setLongitude(25.0);
			return location;
		} if(country.equals("RU")) {
			Location location = new Location("geoip");
			location.setLatitude(60.0);
			location.setLongitude(100.0);
			return location;
		} if(country.equals("RW")) {
			Location location = new Location("geoip");
			location.setLatitude(-2.0);
			location.setLongitude(30.0);
			return location;
		} if(country.equals("SH")) {
			Location location = new Location("geoip");
			location.setLatitude(-15.9333);
			location.setLongitude(-5.7);
			return location;
		} if(country.equals("KN")) {
			Location location = new Location("geoip");
			location.setLatitude(17.3333);
			location.setLongitude(-62.75);
			return location;
		} if(country.equals("LC")) {
			Location location = new Location("geoip");
			location.setLatitude(13.8833);
			location.setLongitude(-61.1333);
			return location;
		} if(country.equals("PM")) {
			Location location = new Location("geoip");
			location.setLatitude(46.8333);
			location.setLongitude(-56.3333);
			return location;
		} if(country.equals("VC")) {
			Location location = new Location("geoip");
			location.setLatitude(13.25);
			location.setLongitude(-61.2);
			return location;
		} if(country.equals("WS")) {
			Location location = new Location("geoip");
			location.setLatitude(-13.5833);
			location.setLongitude(-172.3333);
			return location;
		} if(country.equals("SM")) {
			Location location = new Location("geoip");
			location.setLatitude(43.7667);
			location.setLongitude(12.4167);
			return location;
		} if(country.equals("ST")) {
			Location location = new Location("geoip");
			location.setLatitude(1.0);
			location.setLongitude(7.0);
			return location;
		} if(country.equals("SA")) {
			Location location = new Location("geoip");
			location.setLatitude(25.0);
			location.setLongitude(45.0);
			return location;
		} if(country.equals("SN")) {
			Location location = new Location("geoip");
			location.setLatitude(14.0);
			location.setLongitude(-14.0);
			return location;
		} if(country.equals("RS")) {
			Location location = new Location("geoip");
			location.setLatitude(44.0);
			location.setLongitude(21.0);
			return location;
		} if(country.equals("SC")) {
			Location location = new Location("geoip");
			location.setLatitude(-4.5833);
			location.setLongitude(55.6667);
			return location;
		} if(country.equals("SL")) {
			Location location = new Location("geoip");
			location.setLatitude(8.5);
			location.setLongitude(-11.5);
			return location;
		} if(country.equals("SG")) {
			Location location = new Location("geoip");
			location.setLatitude(1.3667);
			location.setLongitude(103.8);
			return location;
		} if(country.equals("SK")) {
			Location location = new Location("geoip");
			location.setLatitude(48.6667);
			location.setLongitude(19.5);
			return location;
		} if(country.equals("SI")) {
			Location location = new Location("geoip");
			location.setLatitude(46.0);
			location.setLongitude(15.0);
			return location;
		} if(country.equals("SB")) {
			Location location = new Location("geoip");
			location.setLatitude(-8.0);
			location.setLongitude(159.0);
			return location;
		} if(country.equals("SO")) {
			Location location = new Location("geoip");
			location.setLatitude(10.0);
			location.setLongitude(49.0);
			return location;
		} if(country.equals("ZA")) {
			Location location = new Location("geoip");
			location.setLatitude(-29.0);
			location.setLongitude(24.0);
			return location;
		} if(country.equals("GS")) {
			Location location = new Location("geoip");
			location.setLatitude(-54.5);
			location.setLongitude(-37.0);
			return location;
		} if(country.equals("ES")) {
			Location location = new Location("geoip");
			location.setLatitude(40.0);
			location.setLongitude(-4.0);
			return location;
		} if(country.equals("LK")) {
			Location location = new Location("geoip");
			location.setLatitude(7.0);
			location.setLongitude(81.0);
			return location;
		} if(country.equals("SD")) {
			Location location = new Location("geoip");
			location.setLatitude(15.0);
			location.setLongitude(30.0);
			return location;
		} if(country.equals("SR")) {
			Location location = new Location("geoip");
			location.setLatitude(4.0);
			location.setLongitude(-56.0);
			return location;
		} if(country.equals("SJ")) {
			Location location = new Location("geoip");
			location.setLatitude(78.0);
			location.setLongitude(20.0);
			return location;
		} if(country.equals("SZ")) {
			Location location = new Location("geoip");
			location.setLatitude(-26.5);
			location.setLongitude(31.5);
			return location;
		} if(country.equals("SE")) {
			Location location = new Location("geoip");
			location.setLatitude(62.0);
			location.setLongitude(15.0);
			return location;
		} if(country.equals("CH")) {
			Location location = new Location("geoip");
			location.setLatitude(47.0);
			location.setLongitude(8.0);
			return location;
		} if(country.equals("SY")) {
			Location location = new Location("geoip");
			location.setLatitude(35.0);
			location.setLongitude(38.0);
			return location;
		} if(country.equals("TW")) {
			Location location = new Location("geoip");
			location.setLatitude(23.5);
			location.setLongitude(121.0);
			return location;
		} if(country.equals("TJ")) {
			Location location = new Location("geoip");
			location.setLatitude(39.0);
			location.setLongitude(71.0);
			return location;
		} if(country.equals("TZ")) {
			Location location = new Location("geoip");
			location.setLatitude(-6.0);
			location.setLongitude(35.0);
			return location;
		} if(country.equals("TH")) {
			Location location = new Location("geoip");
			location.setLatitude(15.0);
			location.setLongitude(100.0);
			return location;
		} if(country.equals("TL")) {
			Location location = new Location("geoip");
			location.setLatitude(-8.55);
			location.setLongitude(125.5167);
			return location;
		} if(country.equals("TG")) {
			Location location = new Location("geoip");
			location.setLatitude(8.0);
			location.setLongitude(1.1667);
			return location;
		} if(country.equals("TK")) {
			Location location = new Location("geoip");
			location.setLatitude(-9.0);
			location.setLongitude(-172.0);
			return location;
		} if(country.equals("TO")) {
			Location location = new Location("geoip");
			location.setLatitude(-20.0);
			location.setLongitude(-175.0);
			return location;
		} if(country.equals("TT")) {
			Location location = new Location("geoip");
			location.setLatitude(11.0);
			location.setLongitude(-61.0);
			return location;
		} if(country.equals("TN")) {
			Location location = new Location("geoip");
			location.setLatitude(34.0);
			location.setLongitude(9.0);
			return location;
		} if(country.equals("TR")) {
			Location location = new Location("geoip");
			location.setLatitude(39.0);
			location.setLongitude(35.0);
			return location;
		} if(country.equals("TM")) {
			Location location = new Location("geoip");
			location.setLatitude(40.0);
			location.setLongitude(60.0);
			return location;
		} if(country.equals("TC")) {
			Location location = new Location("geoip");
			location.setLatitude(21.75);
			location.setLongitude(-71.5833);
			return location;
		} if(country.equals("TV")) {
			Location location = new Location("geoip");
			location.setLatitude(-8.0);
			location.setLongitude(178.0);
			return location;
		} if(country.equals("UG")) {
			Location location = new Location("geoip");
			location.setLatitude(1.0);
			location.setLongitude(32.0);
			return location;
		} if(country.equals("UA")) {
			Location location = new Location("geoip");
			location.setLatitude(49.0);
			location.setLongitude(32.0);
			return location;
		} if(country.equals("AE")) {
			Location location = new Location("geoip");
			location.setLatitude(24.0);
			location.setLongitude(54.0);
			return location;
		} if(country.equals("GB")) {
			Location location = new Location("geoip");
			location.setLatitude(54.0);
			location.setLongitude(-2.0);
			return location;
		} if(country.equals("US")) {
			Location location = new Location("geoip");
			location.setLatitude(38.0);
			location.setLongitude(-97.0);
			return location;
		} if(country.equals("UM")) {
			Location location = new Location("geoip");
			location.setLatitude(19.2833);
			location.setLongitude(166.6);
			return location;
		} if(country.equals("UY")) {
			Location location = new Location("geoip");
			location.setLatitude(-33.0);
			location.setLongitude(-56.0);
			return location;
		} if(country.equals("UZ")) {
			Location location = new Location("geoip");
			location.setLatitude(41.0);
			location.setLongitude(64.0);
			return location;
		} if(country.equals("VU")) {
			Location location = new Location("geoip");
			location.setLatitude(-16.0);
			location.setLongitude(167.0);
			return location;
		} if(country.equals("VE")) {
			Location location = new Location("geoip");
			location.setLatitude(8.0);
			location.setLongitude(-66.0);
			return location;
		} if(country.equals("VN")) {
			Location location = new Location("geoip");
			location.setLatitude(16.0);
			location.setLongitude(106.0);
			return location;
		} if(country.equals("VG")) {
			Location location = new Location("geoip");
			location.setLatitude(18.5);
			location.setLongitude(-64.5);
			return location;
		} if(country.equals("VI")) {
			Location location = new Location("geoip");
			location.setLatitude(18.3333);
			location.setLongitude(-64.8333);
			return location;
		} if(country.equals("WF")) {
			Location location = new Location("geoip");
			location.setLatitude(-13.3);
			location.setLongitude(-176.2);
			return location;
		} if(country.equals("EH")) {
			Location location = new Location("geoip");
			location.setLatitude(24.5);
			location.setLongitude(-13.0);
			return location;
		} if(country.equals("YE")) {
			Location location = new Location("geoip");
			location.setLatitude(15.0);
			location.setLongitude(48.0);
			return location;
		} if(country.equals("ZM")) {
			Location location = new Location("geoip");
			location.setLatitude(-15.0);
			location.setLongitude(30.0);
			return location;
		} if(country.equals("ZW")) {
			Location location = new Location("geoip");
			location.setLatitude(-20.0);
			location.setLongitude(30.0);
			return location;
		} if(country.equals("AF")) {
			Location location = new Location("geoip");
			location.setLatitude(33.0);
			location.setLongitude(65.0);
			return location;
		}
		// Null tells getLocation() that this stage failed. After the service stage that lets the
		// locale stage run, and after the locale stage it becomes the null delivered to the
		// listener.
		return null;
	}
}
