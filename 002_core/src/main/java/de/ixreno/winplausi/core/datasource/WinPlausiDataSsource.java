/*
 * Spring data source for a file-based H2 database: the constructor fixes the H2 driver, and the
 * JDBC URL is set only when setDatabaseName is called.
 */
package de.ixreno.winplausi.core.datasource;

import org.apache.commons.lang.RandomStringUtils;
import org.h2.Driver;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class WinPlausiDataSsource extends SimpleDriverDataSource {

    private String databaseName;

    public WinPlausiDataSsource() {
        setDriverClass(Driver.class);
    }

    // H2 file database below the user's profile directory (home directory if unset)
    private String getUrl(String databaseName) {
        String userProfile = System.getenv("USERPROFILE");
        if(null == userProfile) {
            userProfile = "~";
        }
        String url = "jdbc:h2:nio:" + userProfile + "/.plausi/";
        url += databaseName;
        // DB_CLOSE_DELAY=-1 keeps the database open after the last connection closes, MODE=Oracle
        // enables Oracle-compatible SQL, and AUTO_SERVER lets other processes open the same file.
        url += ";DB_CLOSE_DELAY=-1;LOG=0;LOCK_MODE=0;UNDO_LOG=0;CACHE_SIZE=262144;MODE=Oracle;AUTO_SERVER=TRUE;";

        return url;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        // random suffix gives each call its own database
        String suffix = "_" + RandomStringUtils.randomAlphabetic(20);
        // getDatabaseName returns this suffixed name; for example "plausi" becomes "plausi_"
        // followed by 20 random letters.
        this.databaseName = databaseName + suffix;
        setUrl(getUrl(this.databaseName));
    }
}
