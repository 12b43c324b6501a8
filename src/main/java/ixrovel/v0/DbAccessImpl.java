/*
 * Stores a validated declaration through two JDBC connections and checks its payment account. Each
 * public insert method picks a connection and passes the object's raw attribute texts to one
 * shared helper, which binds the declaration id first. obtinIban fills the four account fields
 * from the IBAN table, and validariFinale reports an error when no IBAN was found. endDeclaratie
 * then commits or rolls back both connections together, depending on whether any error was
 * recorded, and closes them.
 */
package ixrovel.v0;

import dec.DECConst;
import dec.DECDbAccessRoot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes one declaration to both connections and looks up the payment account of its schema.
 * Each insertX writes through _con, its insertXCon2 twin the same row through _con2.
 */
public class DbAccessImpl extends DECDbAccessRoot
{
  /**
   * Filled by obtinIban. All four are null when the schema has no row.
   */
  String _iban;
  String _bic;
  String _account_holder;
  String _bank_name;

  public void insertD398(D398 obj)
  {
    insertD398(_con, obj);
  }

  public void insertD398Con2(D398 obj)
  {
    insertD398(_con2, obj);
  }

  public void insertMS(MS obj)
  {
    insertMS(_con, obj);
  }

  public void insertMSCon2(MS obj)
  {
    insertMS(_con2, obj);
  }

  public void insertSUPPLY(SUPPLY obj)
  {
    insertSUPPLY(_con, obj);
  }

  public void insertSUPPLYCon2(SUPPLY obj)
  {
    insertSUPPLY(_con2, obj);
  }

  public void insertCORRECTION(CORRECTION obj)
  {
    insertCORRECTION(_con, obj);
  }

  public void insertCORRECTIONCon2(CORRECTION obj)
  {
    insertCORRECTION(_con2, obj);
  }

  private void insertD398(Connection con, D398 obj)
  {
    insert(con, "INSERT INTO D398 (DEC_ID, \"YEAR\", VAT_RETURN_PERIOD, D_REC, TOTALPLATA_A, MOES_VOES_IMP, PERIOD_START_DATE, PERIOD_END_DATE, NIL_VAT_RETURN, "
                + "CURRENCY, VAT_ID_NO, INTERMEDIARY_ID, NAME, GRAND_TOTAL_VAT_DUE, VAT_RETURN_REFERENCE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
           obj._year, obj._vat_return_period, obj._d_rec, obj._totalPlata_A, obj._moes_voes_imp, obj._period_start_date, obj._period_end_date, obj._nil_vat_return,
           obj._currency, obj._vat_id_no, obj._intermediary_id, obj._name, obj._grand_total_vat_due, obj._vat_return_reference);
  }

  private void insertMS(Connection con, MS obj)
  {
    insert(con, "INSERT INTO MS (DEC_ID, MSCON_STATE, GRAND_TOTAL, VAT_TOTAL_SERVICES_MSID, VAT_TOTAL_GOODS_MSID, VAT_TOTAL_SERVICES_MSEST, VAT_TOTAL_GOODS_MSEST, "
                + "DUE_BALANCE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
           obj._mscon_state, obj._grand_total, obj._vat_total_services_msid, obj._vat_total_goods_msid, obj._vat_total_services_msest, obj._vat_total_goods_msest,
           obj._due_balance);
  }

  private void insertSUPPLY(Connection con, SUPPLY obj)
  {
    // MSCON_STATE is taken from the parent, so a SUPPLY must sit under an MS or the cast fails.
    insert(con, "INSERT INTO SUPPLY (DEC_ID, MSCON_STATE, TRADE_TYPE, VAT_ID_NO_MSEST, SUPPLY_TYPE, VAT_RATE_TYPE, VAT_RATE, TAXABLE_AMOUNT, VAT_AMOUNT) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
           ((MS) obj._parent)._mscon_state, obj._trade_type, obj._vat_id_no_msest, obj._supply_type, obj._vat_rate_type, obj._vat_rate, obj._taxable_amount,
           obj._vat_amount);
  }

  private void insertCORRECTION(Connection con, CORRECTION obj)
  {
    insert(con, "INSERT INTO CORRECTION (DEC_ID, MSCON_STATE_CORRECTION, VAT_RETURN_CORRECTION_PERIOD, \"YEAR\", VAT_AMOUNT_CORRECTION) VALUES (?, ?, ?, ?, ?)",
           obj._mscon_state_correction, obj._vat_return_correction_period, obj._year, obj._vat_amount_correction);
  }

  /**
   * Runs an insert whose first parameter is DEC_ID and the others the given values.
   */
  private void insert(Connection con, String sql, String... values)
  {
    // Try-with-resources closes the statement even when executeUpdate throws. The SQLException is
    // rethrown unchecked, so a failed insert stops the caller.
    try (PreparedStatement stmt = con.prepareStatement(sql))
    {
      // DEC_ID takes placeholder 1 and the values follow from 2, so each SQL needs one more ? than
      // it passes values. For example, insertMS passes 7 values for 8 placeholders.
      stmt.setLong(1, _decId);
      for (int idx = 0; idx < values.length; idx++)
        stmt.setString(idx + 2, values[idx]);
      stmt.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Loads the payment account of the schema, or nulls when it has none.
   */
  public void obtinIban(String moes_voes_imp)
  {
    // Clearing first stops a previous lookup's account from surviving when this schema has no row.
    _iban = _bic = _account_holder = _bank_name = null;
    // The lookup runs on _con only, so the account must exist in the first database.
    try (PreparedStatement stmt = _con.prepareStatement("SELECT IBAN, BIC, ACCOUNT_HOLDER, BANK_NAME FROM IBAN WHERE MOES_VOES_IMP = ?"))
    {
      stmt.setString(1, moes_voes_imp);
      try (ResultSet rs = stmt.executeQuery())
      {
        // If several rows share the schema, only the first one read is kept.
        if (rs.next())
        {
          _iban = rs.getString(1);
          _bic = rs.getString(2);
          _account_holder = rs.getString(3);
          _bank_name = rs.getString(4);
        }
      }
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
  }

  public void validariFinale(String iban, String bic, String account_holder, String bank_name)
  {
    // Only a missing IBAN counts as an error here.
    if (iban == null)
      _validator.addError(1, "IBAN", "", DECConst.formareMesaj(new Object[] { "no payment account (IBAN) is set for the schema moes_voes_imp",
                                                                              "nu exista cont de plata (IBAN) pentru schema moes_voes_imp" }));
  }

  /**
   * Commits both connections when the declaration has no error, rolls back otherwise, and closes
   * them.
   */
  public void endDeclaratie(int index)
  {
    // A null _con means no connection was opened for this declaration, so there is nothing to end.
    if (_con == null)
      return;
    try
    {
      // The verdict covers every error recorded so far, so an IBAN error from validariFinale rolls
      // back both databases.
      boolean ok = _validator.getErrors().isEmpty();
      // Both connections get the same outcome, which keeps the two databases in step.
      for (Connection con : new Connection[] { _con, _con2 })
      {
        if (ok)
          con.commit();
        else
          con.rollback();
        con.close();
      }
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
  }
}
