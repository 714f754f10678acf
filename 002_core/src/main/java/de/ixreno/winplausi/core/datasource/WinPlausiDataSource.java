/*
 * Spring DataSource for an embedded H2 database that lives under the user's profile directory. The
 * constructor fixes the H2 driver. setDatabaseName derives the stored name and the JDBC URL
 * together, so it must be called before any connection is requested; until then no URL is set.
 */
package de.ixreno.winplausi.core.datasource;

import org.apache.commons.lang3.RandomStringUtils;
import org.h2.Driver;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class WinPlausiDataSource extends SimpleDriverDataSource {

  private String databaseName;

  public WinPlausiDataSource() {
    setDriverClass(Driver.class);
  }

  // H2 database below the user profile directory
  private String getUrl(String databaseName) {
    // USERPROFILE is read first; when it is unset, "~" is used instead, which H2 expands to the
    // user's home directory.
    String userProfile = System.getenv("USERPROFILE");
    if (userProfile == null) {
      userProfile = "~";
    }
    String url = "jdbc:h2:nio:" + userProfile + "/.plausi/";
    url += databaseName;
    // Besides the name, the URL enables Oracle compatibility mode and H2's automatic mixed mode,
    // which lets several processes open the same file.
    url += ";DB_CLOSE_DELAY=-1;LOG=0;LOCK_MODE=0;CACHE_SIZE=262144;MODE=Oracle;AUTO_SERVER=TRUE;";
    return url;
  }

  /**
   * @return the databaseName
   */
  public String getDatabaseName() {
    return databaseName;
  }

  /**
   * @param databaseName
   *          the databaseName to set
   */
  public void setDatabaseName(String databaseName) {
    // Twenty random letters are appended, so two calls with the same name yield different database
    // files. For example, "plausi" becomes "plausi_" plus 20 letters, and getDatabaseName returns
    // the suffixed form.
    String suffix = "_" + RandomStringUtils.randomAlphabetic(20);
    this.databaseName = databaseName + suffix;
    setUrl(getUrl(this.databaseName));
  }
}
