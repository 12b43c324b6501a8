/*
 * Tests the declaration validator end to end on samples/d398.xml, editing the sample text to
 * provoke each case. validate writes the edited text to a temporary file and parses it, and
 * assertError then looks for one error code among the messages. The tests cover the data taken
 * from a valid file, extract mode, the writes to two in-memory H2 databases, and the rules checked
 * on the D398, MS, SUPPLY and CORRECTION tags.
 */
package ixrovel.v0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dec.Info;
import ixrovel.Parameters;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorImplTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * Validates samples/d398.xml with each pair of texts (old, new) replaced in it.
   */
  private ValidatorImpl validate(ValidatorImpl validator, Info info, String... edits) throws IOException
  {
    String xml = new String(Files.readAllBytes(Paths.get("samples/d398.xml")), StandardCharsets.UTF_8);
    for (int idx = 0; idx < edits.length; idx += 2)
    {
      // The test fails when the old text is missing, so a changed sample cannot silently turn an
      // edit into a no-op. Edits come in pairs, and replace changes every occurrence, not only the
      // first.
      assertTrue(edits[idx], xml.contains(edits[idx]));
      xml = xml.replace(edits[idx], edits[idx + 1]);
    }
    // A new file is made for each call under the rule's folder, and the folder is removed after
    // the test.
    File file = _folder.newFile();
    Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    validator.parseDocument(file.getPath(), new Parameters(), info);
    return validator;
  }

  /**
   * Callers pass codes with the trailing " (" that addError puts after the code. This way "R3.1 ("
   * cannot also match a message for a longer code such as R3.10.
   */
  private void assertError(String expected, String... edits) throws IOException
  {
    List<String> errors = validate(new ValidatorImpl(), new Info(), edits).getErrors();
    for (String error : errors)
      if (error.contains(expected))
        return;
    fail(expected + " expected, got " + errors);
  }

  @Test
  public void validSampleGivesItsData() throws IOException
  {
    Info info = new Info();
    // The error list is checked first, because the data reaches info only when parsing found no
    // error.
    assertEquals(Collections.emptyList(), validate(new ValidatorImpl(), info).getErrors());
    assertEquals("2021", info._an);
    assertEquals("12345674", info._cif);
    assertEquals("1", info._sumaControl);
    assertEquals("264.50", info.getValue("grand_total_vat_due"));
    assertEquals("RO/RO12345674/Q3.2021", info.getValue("vat_return_reference"));
    assertEquals(1, ((List<?>) info.getValue("D398")).size());
    assertEquals(2, ((List<?>) info.getValue("MS")).size());
    assertEquals(3, ((List<?>) info.getValue("SUPPLY")).size());
    assertEquals(1, ((List<?>) info.getValue("CORRECTION")).size());
  }

  @Test
  public void extractReadsOnlyYearAndPeriod() throws IOException
  {
    ValidatorImpl validator = new ValidatorImpl();
    // With flag 1, removing name gives no error, which shows name is not read in this mode. The
    // fiscal code and the tag lists stay empty.
    validator._extractValuesFlag = 1;
    Info info = new Info();
    // attributes after an_r and luna_r are not read
    validate(validator, info, "name=\"Company Test SRL\"", "");
    assertEquals(Collections.emptyList(), validator.getErrors());
    assertEquals("2021", info._an);
    assertEquals("9", info._luna);
    assertEquals("9", info._perioada);
    assertNull(info._cif);
    assertNull(info.getValue("D398"));
  }

  private int count(Connection con, String table) throws SQLException
  {
    // DEC_ID 7 matches the info._decId set by the test, so only the rows of that declaration are
    // counted.
    try (ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table + " WHERE DEC_ID = 7"))
    {
      rs.next();
      return rs.getInt(1);
    }
  }

  @Test
  public void databaseKeepsTheDeclarationOnlyWithAnAccount() throws IOException, SQLException
  {
    // Each name gives its own in-memory database. DB_CLOSE_DELAY=-1 keeps the database alive after
    // the validator closes its connections, and INIT runs the schema script on connect.
    String url = "jdbc:h2:mem:@0@;MODE=DB2;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:d398.sql'";
    // These properties point the validator's two connections at the two test databases.
    System.setProperty("dec.db.url", url.replace("@0@", "one"));
    System.setProperty("dec.db.url2", url.replace("@0@", "two"));
    try (Connection con = DriverManager.getConnection(url.replace("@0@", "one"));
         Connection con2 = DriverManager.getConnection(url.replace("@0@", "two")))
    {
      ValidatorImpl validator = new ValidatorImpl();
      validator._writeDB = true;
      Info info = new Info();
      info._decId = 7;
      // With no account for the schema, the only error is the IBAN one, and the rollback leaves
      // both databases without rows for DEC_ID 7.
      assertEquals(1, validate(validator, info).getErrors().size());
      assertTrue(validator.getErrors().get(0).startsWith("IBAN"));
      assertEquals(0, count(con, "D398") + count(con2, "D398") + count(con, "MS") + count(con2, "SUPPLY"));

      // The account goes into the first database only, since obtinIban queries that one. The same
      // validator then parses the sample again.
      con.createStatement().executeUpdate("INSERT INTO IBAN VALUES ('1', 'RO49AAAA1B31007593840000', 'AAAARO2X', 'Company Test SRL', 'Test Bank')");
      assertEquals(Collections.emptyList(), validate(validator, info).getErrors());
      // After a clean parse, both databases hold the same rows: 1 D398, 2 MS, 3 SUPPLY and 1
      // CORRECTION.
      for (Connection each : new Connection[] { con, con2 })
      {
        assertEquals(1, count(each, "D398"));
        assertEquals(2, count(each, "MS"));
        assertEquals(3, count(each, "SUPPLY"));
        assertEquals(1, count(each, "CORRECTION"));
      }
    }
  }

  @Test
  public void d398Rules() throws IOException
  {
    // Each case edits the valid sample just enough to break one rule. R10 is tried once with a
    // changed last digit and once with a value that is too short.
    assertError("R3.1 (", "luna_r=\"9\"", "luna_r=\"6\"", "2021-07-01", "2021-04-01", "2021-09-30", "2021-06-30");
    assertError("R6.1 (", " period_end_date=\"2021-09-30\"", "");
    assertError("R6.3 (", "2021-07-01", "2020-07-01");
    assertError("R6.5 (", "2021-07-01", "2021-06-01");
    assertError("R10 (", "RO12345674", "RO12345675");
    assertError("R10 (", "RO12345674", "R");
    assertError("R11 (", "moes_voes_imp=\"1\" e_int=\"0\"", "moes_voes_imp=\"3\" intermediary_id=\"I\"");
    assertError("R13.2 (", "grand_total_vat_due=\"264.50\"", "grand_total_vat_due=\"300.00\"");
    assertError("R21 (", "due_balance=\"60.00\"", "due_balance=\"61.00\"");
    assertError("R38 (", "totalPlata_A=\"1\"", "totalPlata_A=\"2\"");
  }

  @Test
  public void msSupplyCorrectionRules() throws IOException
  {
    // Renaming FR to DE repeats a state (R15). The next two cases put one total or amount off by
    // 1.00, and the R20 case adds a second correction before the existing one.
    assertError("R15 (", "mscon_state=\"FR\"", "mscon_state=\"DE\"");
    assertError("R16 (", "grand_total=\"225.00\"", "grand_total=\"226.00\"");
    assertError("R17 (", "vat_amount=\"35.00\"", "vat_amount=\"36.00\"");
    assertError("R20 (", "<CORRECTION", "<CORRECTION mscon_state_correction=\"DE\" vat_return_correction_period=\"6\" year=\"2021\" vat_amount_correction=\"1.00\"/><CORRECTION");
  }

  @Test
  public void missingAndUnknownAttributes() throws IOException
  {
    assertError("attribute vat_id_no is mandatory", " vat_id_no=\"RO12345674\"", "");
    // the root collects its list, the third SUPPLY uses the list saved by the first
    assertError("attribute foo is not allowed", "<d398 ", "<d398 foo=\"1\" ");
    assertError("attribute foo is not allowed", "vat_id_no_msest=", "foo=\"1\" vat_id_no_msest=");
  }

  @Test
  public void euAndImpCodes() throws IOException
  {
    D398 d398 = validate(new ValidatorImpl(), new Info())._D398;
    assertEquals(0, d398.checkEUCode("642000000"));
    // a remainder of 10 is checked as 1
    assertEquals(0, d398.checkEUCode("642200001"));
    assertEquals(-1, d398.checkEUCode("642000001"));
    assertEquals(-1, d398.checkEUCode("64200000X"));
    assertEquals(-1, d398.checkEUCode("742000000"));
    assertEquals(0, d398.checkEUCode(""));
    assertEquals(0, d398.checkIMPCode("6420000001"));
    assertEquals(-1, d398.checkIMPCode("6420000002"));
  }
}
