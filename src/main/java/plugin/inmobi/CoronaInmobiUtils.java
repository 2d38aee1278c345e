/*
 * Converts loosely formatted strings into InMobi SDK enum values and ad-unit codes, plus a date
 * parser. Each converter compares its input case-insensitively against a fixed set of words and
 * returns the matching constant. Most return null for null or unmatched input, but getLogLevel
 * falls back to NONE for unmatched non-null text and getAdUnitCode falls back to 15 for anything
 * unmatched, null included. The methods share no state and can be called in any order; only
 * getCalendarDate is static.
 */
package plugin.inmobi;

import com.inmobi.commons.EducationType;
import com.inmobi.commons.EthnicityType;
import com.inmobi.commons.GenderType;
import com.inmobi.commons.HasChildren;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.MaritalStatus;
import com.inmobi.commons.SexualOrientation;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Utility functions
 */
public class CoronaInmobiUtils {
  
  /**
   * Only the literal word "unknown" yields UNKNOWN; any other unmatched text, such as "m" or "f",
   * returns null, as does a null argument.
   */
  public GenderType getGenderType(String genderString){
  
    GenderType genderType = null;
    
    if(genderString != null){
    
      if (genderString.equalsIgnoreCase("female")) {
        
        genderType = GenderType.FEMALE;
      } else if (genderString.equalsIgnoreCase("male")) {
        
        genderType = GenderType.MALE;
      } else if (genderString.equalsIgnoreCase("unknown")) {        
        genderType = GenderType.UNKNOWN;
        }
      } 
    return genderType;
  }
  
  /**
   * Parses day-month-year with dashes, so "05-03-1990" gives 5 March 1990 at local midnight.
   * SimpleDateFormat is lenient by default, so "31-02-1990" rolls over to 3 March 1990 rather than
   * failing.
   */
  public static Calendar getCalendarDate(String dob) {
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    try {
      cal.setTime(sdf.parse(dob));
    } catch (Exception e) {
      // A null or unparseable string lands here, so callers must check for a null Calendar instead
      // of catching an exception.
      cal = null;
      e.printStackTrace();
    }
    return cal;
  }
  
  /**
   * Because matching ignores case, "HIGHSCHOOL" and "highschool" both map like "highSchool";
   * spellings with spaces, such as "high school", return null.
   */
  public EducationType getEducationType(String education){
    EducationType educationType = null;
    
    if (education != null) {
      
      if (education.equalsIgnoreCase("highSchool")) {
        
        educationType = EducationType.HIGHSCHOOLORLESS;
      } else if (education.equalsIgnoreCase("college")) {
        
        educationType = EducationType.COLLEGEORGRADUATE;
      } else if (education.equalsIgnoreCase("postgraduate")) {

        educationType = EducationType.POSTGRADUATEORABOVE;
      }else if (education.equalsIgnoreCase("unknown")) {

        educationType = EducationType.UNKNOWN;
      }
    }
    return educationType;
    
  }
  
  /**
   * The key is one word, so "africanAmerican" matches but "african american" returns null.
   */
  public EthnicityType getEthnicityType(String ethnicity){
    EthnicityType ethnicityType = null;
    
    if(ethnicity != null){
      
      if (ethnicity.equalsIgnoreCase("asian")) {
        
        ethnicityType = EthnicityType.ASIAN;
      } else if (ethnicity.equalsIgnoreCase("hispanic")) {
        
        ethnicityType = EthnicityType.HISPANIC;
      } else if(ethnicity.equalsIgnoreCase("caucasian")){
        
          ethnicityType = EthnicityType.CAUCASIAN;
      } else if (ethnicity.equalsIgnoreCase("africanamerican")) {
        
        ethnicityType = EthnicityType.AFRICANAMERICAN;
      } else if (ethnicity.equalsIgnoreCase("other")) {
        
        ethnicityType = EthnicityType.OTHER;
      } else if(ethnicity.equalsIgnoreCase("unknown")){
        
        ethnicityType = EthnicityType.UNKNOWN;
      }
      
    }
    return ethnicityType;
    
  }
  
  // Unknown sizes fall back to the 320x50 banner code
  public int getAdUnitCode(String adSize) {
    
    // The literal is the receiver, so a null adSize makes each comparison return false and falls
    // through to the final branch instead of throwing.
    if("320x50".equalsIgnoreCase(adSize)){
      return 15;
    } else if("300x250".equalsIgnoreCase(adSize)){
      return 10;
    } else if("728x90".equalsIgnoreCase(adSize)){
      return 11;
    } else if ("468x60".equalsIgnoreCase(adSize)){
      return 12;
    } else if ("120x600".equalsIgnoreCase(adSize)){
      return 13;
    } else {
      return 15;
    }
  }
  
  /**
   * Null input and unmatched input are handled differently: null returns null, while a string such
   * as "info" keeps the NONE default.
   */
  public InMobi.LOG_LEVEL getLogLevel(String level){
    
    if(level == null)
    return null;
    
    InMobi.LOG_LEVEL logLevel = InMobi.LOG_LEVEL.NONE;
    
    if(level.equalsIgnoreCase("debug"))
      logLevel = InMobi.LOG_LEVEL.DEBUG;
    else if(level.equalsIgnoreCase("verbose"))
      logLevel = InMobi.LOG_LEVEL.VERBOSE;
    else if(level.equalsIgnoreCase("none"))
      logLevel = InMobi.LOG_LEVEL.NONE;
    
    return logLevel;
  }
  
  /**
   * Matches the words true, false and unknown in any case; "yes" or "1" return null.
   */
  public HasChildren getHasChildren(String haschildren){
    HasChildren hasChildren = null;
    if(haschildren != null){
      if(haschildren.equalsIgnoreCase("TRUE")){

        hasChildren = HasChildren.TRUE;
      }else if(haschildren.equalsIgnoreCase("FALSE")){

        hasChildren = HasChildren.FALSE;
      }else if(haschildren.equalsIgnoreCase("unknown")){

        hasChildren = HasChildren.UNKNOWN;
      }
    }
    return hasChildren;
  }
  
  /**
   * Any value outside the four listed words returns null rather than UNKNOWN.
   */
  public SexualOrientation getSexualOrientation(String sexualOrientation){
    SexualOrientation orientation = null;
    
    if(sexualOrientation != null){
      if(sexualOrientation.equalsIgnoreCase("straight")){
        
        orientation = SexualOrientation.STRAIGHT;
        }
      else if(sexualOrientation.equalsIgnoreCase("bisexual")){
        
        orientation = SexualOrientation.BISEXUAL;
      }
      else if(sexualOrientation.equalsIgnoreCase("gay")){
        
        orientation = SexualOrientation.GAY;
      }
      else if(sexualOrientation.equalsIgnoreCase("unknown")){
        
        orientation = SexualOrientation.UNKNOWN;
      }
    }
    return orientation;
    
  }
  
  /**
   * "married" is not among the keys, so it returns null like any other unmatched or null input.
   */
  public MaritalStatus getMaritalStatus(String maritalStatus){
    MaritalStatus status = null;
    if(maritalStatus != null){
      if(maritalStatus.equalsIgnoreCase("single")){
        
        status = MaritalStatus.SINGLE;
        }
      else if(maritalStatus.equalsIgnoreCase("engaged")){
        
        status = MaritalStatus.ENGAGED;
      }
      else if(maritalStatus.equalsIgnoreCase("relationship")){
        
        status = MaritalStatus.RELATIONSHIP;
      }
      else if(maritalStatus.equalsIgnoreCase("divorced")){
        
        status = MaritalStatus.DIVORCED;
      }
      else if(maritalStatus.equalsIgnoreCase("unknown")){
        
        status = MaritalStatus.UNKNOWN;
      }
    }
    return status;
  }
  
}
