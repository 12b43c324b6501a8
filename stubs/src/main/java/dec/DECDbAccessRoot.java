package dec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the host framework's database base class. It opens the two JDBC connections named
 * by the settings dec.db.url and dec.db.url2; by default two H2 databases under target/ stand in
 * for the DB2 server.
 */
public abstract class DECDbAccessRoot
{
  static final String DEFAULT_URL = "jdbc:h2:./target/@0@;MODE=DB2;INIT=RUNSCRIPT FROM 'classpath:d398.sql'";

  protected DECValidatorRoot _validator;
  protected Connection _con;
  protected Connection _con2;
  protected long _decId;

  public void connectDB2(long decId, int option)
  {
    _decId = decId;
    try
    {
      _con = DriverManager.getConnection(System.getProperty("dec.db.url", DEFAULT_URL.replace("@0@", "d398")));
      _con.setAutoCommit(false);
      _con2 = DriverManager.getConnection(System.getProperty("dec.db.url2", DEFAULT_URL.replace("@0@", "d398_2")));
      _con2.setAutoCommit(false);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
  }
}
