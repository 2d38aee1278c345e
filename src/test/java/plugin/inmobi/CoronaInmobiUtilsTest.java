/*
 * Checks CoronaInmobiUtils's text conversions by calling one instance, and the static date parser,
 * directly with no activity running: targeting enums, log level, ad unit code and birth date.
 */
package plugin.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.inmobi.commons.EducationType;
import com.inmobi.commons.EthnicityType;
import com.inmobi.commons.GenderType;
import com.inmobi.commons.HasChildren;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.MaritalStatus;
import com.inmobi.commons.SexualOrientation;

import java.util.Calendar;

import org.junit.Test;

public class CoronaInmobiUtilsTest {
	private final CoronaInmobiUtils utils = new CoronaInmobiUtils();

	@Test
	public void mappersIgnoreCaseAndGiveNullForUnlistedText() {
		// Mixed case such as Female and BiSexual still matches. HIGHSCHOOL maps to
		// HIGHSCHOOLORLESS even though the names differ. Unlisted words and null give null rather
		// than UNKNOWN.
		assertEquals(GenderType.FEMALE, utils.getGenderType("Female"));
		assertEquals(EducationType.HIGHSCHOOLORLESS, utils.getEducationType("HIGHSCHOOL"));
		assertEquals(EthnicityType.AFRICANAMERICAN, utils.getEthnicityType("AfricanAmerican"));
		assertEquals(HasChildren.TRUE, utils.getHasChildren("true"));
		assertEquals(SexualOrientation.BISEXUAL, utils.getSexualOrientation("BiSexual"));
		assertEquals(MaritalStatus.RELATIONSHIP, utils.getMaritalStatus("RELATIONSHIP"));
		assertNull(utils.getGenderType("other"));
		assertNull(utils.getEducationType("school"));
		assertNull(utils.getEthnicityType(null));
		assertNull(utils.getHasChildren("yes"));
		assertNull(utils.getSexualOrientation("none"));
		assertNull(utils.getMaritalStatus("married"));
	}

	@Test
	public void logLevelIsNoneForUnlistedTextAndNullForNull() {
		// Unlike the targeting mappers, an unlisted word such as loud gives NONE; only null gives
		// null.
		assertEquals(InMobi.LOG_LEVEL.VERBOSE, utils.getLogLevel("Verbose"));
		assertEquals(InMobi.LOG_LEVEL.NONE, utils.getLogLevel("loud"));
		assertNull(utils.getLogLevel(null));
	}

	@Test
	public void adUnitCodeMatchesSizesAndDefaultsTo320x50() {
		// The upper-case X in 728X90 still matches, and null gets the same 15 as 250x250.
		assertEquals(11, utils.getAdUnitCode("728X90"));
		assertEquals(13, utils.getAdUnitCode("120x600"));
		assertEquals(15, utils.getAdUnitCode("250x250"));
		assertEquals(15, utils.getAdUnitCode(null));
	}

	@Test
	public void calendarDateReadsDayMonthYearLenientlyAndNullForBadText() {
		// The text is read as day-month-year, so 05-11-1990 is 5 November. Parsing is lenient:
		// 31-02-1990 runs 3 days past February's 28 in 1990 and becomes 3 March. Any other layout,
		// or null, gives null.
		Calendar date = CoronaInmobiUtils.getCalendarDate("05-11-1990");
		assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.NOVEMBER, date.get(Calendar.MONTH));
		assertEquals(1990, date.get(Calendar.YEAR));
		Calendar rolled = CoronaInmobiUtils.getCalendarDate("31-02-1990");
		assertEquals(3, rolled.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MARCH, rolled.get(Calendar.MONTH));
		assertNull(CoronaInmobiUtils.getCalendarDate("1990/11/05"));
		assertNull(CoronaInmobiUtils.getCalendarDate(null));
	}
}
