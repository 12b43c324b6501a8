/*
 * Validates one VAT return header tag in two passes. checkTag reads each attribute through the
 * shared validator in a fixed order and keeps, for each, the raw string, the parsed value and an
 * ok flag. It then replaces vat_return_reference with a reference built from schema, VAT id,
 * period and year. aggregation checks cross-field rules R3 to R38 on those stored values and on
 * three string-keyed maps of amounts (grand totals, VAT corrections, due balances), reporting each
 * failure through addError. initialization clears all of this state, and checkEUCode and
 * checkIMPCode supply the mod-11 check-digit tests used on VAT and intermediary ids.
 */
package ixrovel.v0;

import dec.DECConst;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class D398 extends DataObjectRoot
{
  /**
   * One tag slot: TAG_COUNT sizes the saved attribute list array in DataObjectRoot, and
   * ID_INT_D398 (0) is the index used as idTag.
   */
  public static final int TAG_COUNT = 1;

  public static final int ID_INT_D398 = 0;
  public static final int ID_INT_D398_0 = 0;

  public static final String CTX_D398_0 = "0";

  /**
   * Each attribute is held as a triple: the raw string from the validator, its parsed value (the
   * _f field, absent for plain text attributes) and the _ok flag copied from the validator right
   * after the read; many aggregation rules test the _ok flag before using the parsed value.
   */
  String                _year;
  long                  _year_f;
  boolean               _year_ok;
  String                _vat_return_period;
  long                  _vat_return_period_f;
  boolean               _vat_return_period_ok;
  String                _d_rec;
  long                  _d_rec_f;
  boolean               _d_rec_ok;
  String                _totalPlata_A;
  long                  _totalPlata_A_f;
  boolean               _totalPlata_A_ok;
  String                _moes_voes_imp;
  long                  _moes_voes_imp_f;
  boolean               _moes_voes_imp_ok;
  String                _e_int;
  long                  _e_int_f;
  boolean               _e_int_ok;
  String                _period_start_date;
  Date                  _period_start_date_f;
  boolean               _period_start_date_ok;
  String                _period_end_date;
  Date                  _period_end_date_f;
  boolean               _period_end_date_ok;
  String                _nil_vat_return;
  long                  _nil_vat_return_f;
  boolean               _nil_vat_return_ok;
  String                _currency;
  boolean               _currency_ok;
  String                _vat_id_no;
  boolean               _vat_id_no_ok;
  String                _intermediary_id;
  boolean               _intermediary_id_ok;
  String                _name;
  boolean               _name_ok;
  String                _grand_total_vat_due;
  double                _grand_total_vat_due_f;
  boolean               _grand_total_vat_due_ok;
  String                _vat_return_reference;
  boolean               _vat_return_reference_ok;

  List<String>  _listaUnicitateStat = new ArrayList<String>();
  List<String>  _listaUnicitateCorectie = new ArrayList<String>();

  /**
   * Running total for rule R13.2; initialization sets it to zero and aggregation adds onto
   * whatever it already holds.
   */
  double                grd_tot_vat_due;
  /**
   * Amounts keyed by the same string (the key the R21 message labels mscon_state): grand totals,
   * VAT corrections and due balances, compared against each other in R13 and R21.
   */
  Map<String, Double>   mapGrdTotal = new HashMap<String, Double>();
  Map<String, Double>   mapVatCorrection = new HashMap<String, Double>();
  Map<String, Double>   mapDueBalance = new HashMap<String, Double>();

  /**
   * Passes TAG_COUNT so the inherited attribute list array has exactly one slot.
   */
  public D398(ValidatorImpl validator, DataObjectRoot parent)
  {
    super(validator, parent, TAG_COUNT);
  }

  public void checkTag(int idTag)
  {
    // Must come first: it gives the validator the attribute list saved for this tag by an earlier
    // endValidation.
    startValidation(idTag);

    _year = _validator.nextAttributeInInterval(2021L, 2100L, "an_r", 0, 1, 1);

    // The parsed number and ok flag are taken from the validator right after the call that read
    // the attribute, so each copy has to stay directly behind its read.
    _year_f = _validator._integerValue;
    _year_ok = _validator._attributeOK;

    //vat_return_period="1"
    _vat_return_period = _validator.nextAttributeInInterval(1L, 12L, "luna_r", 0, 1, 1);

    _vat_return_period_f = _validator._integerValue;
    _vat_return_period_ok = _validator._attributeOK;

    // In value-extraction mode only year and period are read; the early return also skips
    // endValidation, so the saved attribute list for idTag is left as it was.
    if (_validator._extractValuesFlag == 1)
      return;

    //d_rec="0"
    _d_rec = _validator.nextAttributeInInterval(0L, 0L, "d_rec", 0, 1, 1);

    _d_rec_f = _validator._integerValue;
    _d_rec_ok = _validator._attributeOK;

    //totalPlata_A="1"
    _totalPlata_A = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_1, "totalPlata_A", 0, 1, 1);

    _totalPlata_A_f = _validator._integerValue;
    _totalPlata_A_ok = _validator._attributeOK;

    //moes_voes_imp="1"
    _moes_voes_imp = _validator.nextAttributeInInterval(1L, 3L, "moes_voes_imp", 0, 1, 1);

    _moes_voes_imp_f = _validator._integerValue;
    _moes_voes_imp_ok = _validator._attributeOK;

    //e_int="0"
    _e_int = _validator.nextAttributeInInterval(0L, 1L, "e_int", 0, 1, 0);

    _e_int_f = _validator._integerValue;
    _e_int_ok = _validator._attributeOK;

    //period_start_date="2021-01-02"
    _period_start_date = _validator.nextAttribute("period_start_date", 0, 3, 0);

    // Dates come back through _dateValue rather than _integerValue; aggregation turns them into
    // calendar values with getYear()+1900 and getMonth()+1.
    _period_start_date_f = _validator._dateValue;
    _period_start_date_ok = _validator._attributeOK;

    //period_end_date="2021-01-14"
    _period_end_date = _validator.nextAttribute("period_end_date", 0, 3, 0);

    _period_end_date_f = _validator._dateValue;
    _period_end_date_ok = _validator._attributeOK;

    //nil_vat_return="0"
    _nil_vat_return = _validator.nextAttributeInInterval(0L, 1L, "nil_vat_return", 0, 1, 1);

    _nil_vat_return_f = _validator._integerValue;
    _nil_vat_return_ok = _validator._attributeOK;

    //currency="RON"
    _currency = _validator.nextAttributeInList(_params._currency, "currency", 3, 4, 1);

    _currency_ok = _validator._attributeOK;

    _vat_id_no = _validator.nextAttribute("vat_id_no", 12, 4, 1);

    _vat_id_no_ok = _validator._attributeOK;

    _intermediary_id = _validator.nextAttribute("intermediary_id", 12, 4, 0);

    _intermediary_id_ok = _validator._attributeOK;

    //name="Company Test SRL"
    _name = _validator.nextAttribute("name", 100, 4, 1);

    _name_ok = _validator._attributeOK;

    //grand_total_vat_due="45,45"
    _grand_total_vat_due = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "grand_total_vat_due", 1);

    // The amount arrives as a double in _realValue; R13 compares it exactly with sums rounded to
    // two decimals.
    _grand_total_vat_due_f = _validator._realValue;
    _grand_total_vat_due_ok = _validator._attributeOK;


    // The value read here lasts only until vatReturnReference overwrites _vat_return_reference
    // just below; _vat_return_reference_ok still records how the read went.
    _vat_return_reference = _validator.nextAttribute("vat_return_reference", 22, 4, 0);

    _vat_return_reference_ok = _validator._attributeOK;

    //Reguli de aggregation(nu intra in AttributList)
    _vat_return_reference = vatReturnReference();

    // endValidation stores the validator's finished attribute list for idTag, but only when the
    // validator returns one.
    endValidation(idTag);
  }

  /**
   * Runs the cross-field rules on what checkTag stored, so checkTag must run first on the same
   * data; the method never returns early, so every rule is evaluated and each failure adds its own
   * error with a rule code.
   */
  public void aggregation(int idTag)
  {
    //R3: vat_return_period is mandatory if moes_voes_imp is in (1,2)
    if (_moes_voes_imp_ok && _vat_return_period_ok && (_moes_voes_imp_f == 1 || _moes_voes_imp_f == 2))
      if ((_vat_return_period_f != 3) && (_vat_return_period_f != 6) && (_vat_return_period_f != 9) && (_vat_return_period_f != 12))
        _validator.addError(1, "R3", "", _validator.fillParams("_vat_return_period(month) (@0@) must be set for the selected schema (moes_voes_imp) (@1@)" + "/ _vat_return_period (luna) (@0@) trebuie completat pentru valoarea moes_voes_imp (schema) selectata (@1@) ",
                                                               new Object[] { Long.toString(_vat_return_period_f), Long.toString(_moes_voes_imp_f) }));

    // R3.1, only for year 2021: schema 3 needs month 7 or later, other schemas month 9 or later;
    // for example schema 1 with month 6 passes R3 (a quarter-end month) but fails here since 6 <
    // 9.
    if (_moes_voes_imp_ok && _vat_return_period_ok && _year_f == 2021)
      if ((_moes_voes_imp_f == 3 && _vat_return_period_f < 7) || (_moes_voes_imp_f != 3 && _vat_return_period_f < 9))
        _validator.addError(1, "R3.1", "", _validator.fillParams("_vat_return_period(month) (@0@) must be set for the selected schema (moes_voes_imp) (@1@) for year 2021" + "/ _vat_return_period (luna) (@0@) trebuie completat pentru valoarea moes_voes_imp (schema) selectata (@1@) pentru anul 2021 ",
                                                                 new Object[] { Long.toString(_vat_return_period_f), Long.toString(_moes_voes_imp_f) }));

    //R5.1: e_int attribute is mandatory only if moes_voes_imp is 1
    if ((_e_int != null && _moes_voes_imp_f != 1) || (_moes_voes_imp_f == 1 && _e_int == null))
      _validator.addError(1, "R5.1", "", DECConst.formareMesaj(new Object[] { "the attribute e_int must be not null if moes_voes_imp=1",
                                                                              "atributul e_int nu poate null data moes_voes_imp este 1 (schema RO)" }));

    //R6.1: attributes period_start_date and period_end_date must be either both empty or both filled
    if (_period_start_date_ok && _period_end_date_ok)
    {
      // Both flags must be ok; exactly one date present gives R6.1, otherwise the else branch runs
      // with both dates present or both null.
      if ((_period_start_date == null && _period_end_date != null) || (_period_start_date != null && _period_end_date == null))
        _validator.addError(1, "R6.1", "", DECConst.formareMesaj(new Object[] { "the attributes period_start_date and period_end_date must be either both empty or both filled",
                                                                                "atributele period_start_date si period_end_date trebuie sa fie simultan nule sau nenule" }));
      else
      {
        //R6.2
        if (_period_start_date != null)
        {
          // Reached only with both dates present, because R6.1 has just ruled out exactly one
          // being null.
          if (_period_start_date_f.after(_period_end_date_f))
            _validator.addError(1, "R6.2", "", DECConst.formareMesaj(new Object[] { "the attribute period_start_date (" + _period_start_date + ") is after period_end_date (" + _period_end_date + ")",
                                                                                     "atributul period_start_date este dupa period_end_date" }));

          //R6.3 Period start date year should be reported year
          if (_year_f != (_period_start_date_f.getYear() + 1900))
          {
            // Date.getYear counts from 1900, hence the +1900 before comparing with the reported
            // year.
            _validator.addError(1, "R6.3", "", _validator.fillParams("Period start date year(@0@) should be year (@1@) / Anul din perioada de start(@0@) trebuie sa fie anul de raportare(@1@)",
                                                                     new Object[] { Integer.toString(_period_start_date_f.getYear() + 1900), Long.toString(_year_f) }));
          }

          //R6.4 If schema is IMP then period start date month should be vat_return_period
          if (_moes_voes_imp_f == 3 && (_period_start_date_f.getMonth() + 1) != _vat_return_period_f)
          {
            // Date.getMonth is zero-based, so +1 gives the calendar month compared with
            // vat_return_period.
            _validator.addError(1, "R6.4", "",
            _validator.fillParams("If schema is IMP then period_start_date month (@0@) should be vat_return_period /Daca schema este IMP luna din perioada de start trebuie a fie luna de raportare (@1@).", new Object[] { Integer.toString(_period_start_date_f.getMonth() + 1), Long.toString(_vat_return_period_f) }));
          }

          //R6.5 If schema is RO or EU then period start date month should be vat_return_period , vat_return_period-1 or vat_return_period-2
          if ((_moes_voes_imp_f == 1 || _moes_voes_imp_f == 2) && (_period_start_date_f.getMonth() + 1) != _vat_return_period_f && (_period_start_date_f.getMonth() + 1) != (_vat_return_period_f - 1)
              && (_period_start_date_f.getMonth() + 1) != (_vat_return_period_f - 2))
          {
            // For schemas 1 and 2 the month must fall in the three months ending at
            // vat_return_period: with period 9 the start month may be 7, 8 or 9, and with period 3
            // it may be 1, 2 or 3.
            _validator.addError(1, "R6.5", "",
            _validator.fillParams("If schema is RO or EU then period_start_date month (@0@) should be vat_return_period , vat_return_period-1 or vat_return_period-2 /Daca schema este RO sau  EU luna din perioada de start trebuie a fie luna de raportare (@1@), luna de raportare-1 sau lunade raportare-2 .", new Object[] { Integer.toString(_period_start_date_f.getMonth() + 1), Long.toString(_vat_return_period_f) }));
          }
        }

        // Inside the else of R6.1 a non-null end date implies a non-null start date, so R7.2 can
        // compare the two.
        if (_period_end_date != null)
        {
          //R7.2
          if (_period_end_date_f.before(_period_start_date_f))
            _validator.addError(1, "R7.2", "", DECConst.formareMesaj(new Object[] { "the attribute period_start_date (" + _period_start_date + ") is after period_end_date (" + _period_end_date + ")",
                                                                                    "atributul period_start_date este dupa period_end_date" }));

          //R7.3 Period end date year should be reported year
          if (_year_f != (_period_end_date_f.getYear() + 1900))
          {
            _validator.addError(1, "R7.3", "", _validator.fillParams("Period end date year(@0@) should be year (@1@) / Anul din perioada de sfarsit(@0@) trebuie sa fie anul de raportare(@1@)",
                                                                     new Object[] { Integer.toString(_period_end_date_f.getYear() + 1900), Long.toString(_year_f) }));
          }

          //R7.4 If schema is IMP then period end date month should be vat_return_period
          if (_moes_voes_imp_f == 3 && (_period_end_date_f.getMonth() + 1) != _vat_return_period_f)
          {
            _validator.addError(1, "R7.4", "",
            _validator.fillParams("If schema is IMP then period_end_date month (@0@) should be vat_return_period /Daca schema este IMP luna din perioada de sfarsit trebuie a fie luna de raportare (@1@).", new Object[] { Integer.toString(_period_end_date_f.getMonth() + 1), Long.toString(_vat_return_period_f) }));
          }

          //R7.5 If schema is RO or EU then period end date month should be vat_return_period , vat_return_period-1 or vat_return_period-2
          if ((_moes_voes_imp_f == 1 || _moes_voes_imp_f == 2) && (_period_end_date_f.getMonth() + 1) != _vat_return_period_f && (_period_end_date_f.getMonth() + 1) != (_vat_return_period_f - 1)
              && (_period_end_date_f.getMonth() + 1) != (_vat_return_period_f - 2))
          {
            // Same three-month window as R6.5, applied to the end date: with period 12, months 10
            // to 12 pass.
            _validator.addError(1, "R7.5", "",
            _validator.fillParams("If schema is RO or EU then period_end_date month (@0@) should be vat_return_period , vat_return_period-1 or vat_return_period-2 /Daca schema este RO sau  EU luna din perioada de sfarsit trebuie a fie luna de raportare , luna de raportare-1 sau lunade raportare-2 .", new Object[] { Integer.toString(_period_end_date_f.getMonth() + 1), Long.toString(_vat_return_period_f) }));
          }
        }
      }
    }
    // R10: the vat_id_no prefix must match the schema (RO for 1, EU for 2, IM for 3) and the rest
    // must pass the matching check; startsWith is evaluated first, so substring(2) runs only on
    // ids that carry the prefix, and when moes_voes_imp is not ok no clause matches.
    if (_vat_id_no_ok &&
        ((_moes_voes_imp_ok && _moes_voes_imp_f == 1 && (!_vat_id_no.startsWith("RO") || _validator.checkCUI(_vat_id_no.substring(2)) < 0)) ||
        (_moes_voes_imp_ok && _moes_voes_imp_f == 2 && (!_vat_id_no.startsWith("EU") || checkEUCode(_vat_id_no.substring(2)) < 0)) ||
        (_moes_voes_imp_ok && _moes_voes_imp_f == 3 && (!_vat_id_no.startsWith("IM") || checkIMPCode(_vat_id_no.substring(2)) < 0))))
      _validator.addError(1, "R10", "", DECConst.formareMesaj(new Object[] { "the attribute vat_id_no (" + _vat_id_no + ") is not valid", "atributul vat_id_no nu este valid" }));

    // R11: a present intermediary_id is an error when the schema is known and is not 3, and it
    // must also start with IN and pass checkIMPCode on the rest; the prefix test short-circuits
    // before substring(2).
    if (_intermediary_id_ok && _intermediary_id != null &&
        ((_moes_voes_imp_ok && _moes_voes_imp_f != 3) ||
        (!_intermediary_id.startsWith("IN")) || checkIMPCode(_intermediary_id.substring(2)) < 0))
      _validator.addError(1, "R11", "", DECConst.formareMesaj(new Object[] { "the attribute intermediary_id (" + _intermediary_id + ") is not valid", "atributul intermediary_id nu este valid" }));

    // R14.1: a nil return may not coexist with any MS appearance, as flagged by the validator's
    // _existsMS.
    if (_nil_vat_return_ok && _nil_vat_return_f == 1)   // fara operatiuni
    {
      //daca nil_vat_return=1 nu puteti avea nici un apearance in MS
      if (_validator._existsMS)
        _validator.addError(1, "R14.1", "", _validator.fillParams("If VAT return NILL = 1 then 0 appearances for MS / Daca ati bifat declaratie fara operatiuni nu puteti avea operatiuni", new Object[0]));
    }
    // R13.1 grand_total_vat_due = 0 if VAT return is blank
    Double val = 0D;
    // R13.1 tests the raw nil flag without _nil_vat_return_ok; a nil return must declare a grand
    // total of exactly 0, and no sum is computed for it.
    if (_nil_vat_return_f == 1)
    {
      if (_grand_total_vat_due_f != 0)
      {
        _validator.addError(1, "R13.1", "", _validator.fillParams("grand_total_vat_due (@0@) must be 0 if VAT return NILL = 1  /grand_total_vat_due (@0@) trebuie sa fie 0 daca ati bifat declaratie fara operatiuni", new Object[] { Double.toString(_grand_total_vat_due_f) }));
      }
    }
    else
    {
      // With MS data present, the expected grand total is built from positive corrections whose
      // key has no due balance, each rounded to two decimals and added onto grd_tot_vat_due as it
      // stands.
      if (_validator._existsMS) // validarea se face pe valorile interne (gasite in MS)
      {
        val = 0D;
        // For corrections {A: 7.5, B: -2.0, C: 4.25} with only C in mapDueBalance, B is skipped as
        // non-positive and C for having a due balance, so only 7.5 is added.
        for (Map.Entry<String, Double> map : mapVatCorrection.entrySet())
        {
          String key = map.getKey();
          if (!mapDueBalance.containsKey(key))
          {
            if (map.getValue() > 0D)
            {
              val = map.getValue();
              val = Math.round(val * 100D) / 100D;
              grd_tot_vat_due = grd_tot_vat_due + val; // aduna corectiile pozitive pentru cheile fara due_balance
            }
          }
        }
        // The total is rounded to two decimals again before the exact != comparison with the
        // declared amount.
        grd_tot_vat_due = Math.round(grd_tot_vat_due * 100D) / 100D;

        if (_grand_total_vat_due_ok && _grand_total_vat_due_f != grd_tot_vat_due)
          _validator.addError(1, "R13.2", "", _validator.fillParams("grand_total_vat_due (@0@)= sum( IF(due_balance > 0 THEN due_balance ELSE 0) (@1@)", new Object[] { Double.toString(_grand_total_vat_due_f), Double.toString(grd_tot_vat_due) }));
      }
      else  // validarea se face pe antetul balanta MS (nu exista valori interne)
      {
        // Without MS data every positive correction counts whatever its key; the running sum is
        // rounded after each addition, so 1.25 and 2.5 give 3.75 while a -1.0 entry is ignored.
        val = 0D;
        for (Map.Entry<String, Double> map : mapVatCorrection.entrySet())
        {
          if (map.getValue() > 0D)
          {
            val = val + map.getValue();
            val = Math.round(val * 100D) / 100D;
          }
        }
        if (_grand_total_vat_due_ok && _grand_total_vat_due_f != val)
          _validator.addError(1, "R13.3", "", _validator.fillParams("grand_total_vat_due (@0@)= SUM (vat_amount_correction) (@1@)", new Object[] { Double.toString(_grand_total_vat_due_f), Double.toString(val) }));
      }
    }

    //R38 totalAmount =  moes_voes_imp + nil_vat_return
    if (_totalPlata_A_f != _moes_voes_imp_f + _nil_vat_return_f)
      _validator.addError(1, "R38", "", _validator.fillParams("totalPlata_A = moes_voes_imp + nil_vat_return", new Object[0]));

    // R21 due_balance must be equal with total ITD grand_total
    // daca are corectie de TVA, se adauga la grand_total
    val = 0D;
    // R21: for each key with a grand total, the expected due balance is that total plus the key's
    // VAT correction when one exists, rounded only in that case; for example 100.0 and 19.5 give
    // 119.5.
    for (Map.Entry<String, Double> map : mapGrdTotal.entrySet())
    {
      String key = map.getKey();
      val = map.getValue();
      if (mapVatCorrection.containsKey(key))
      {
        val = map.getValue() + mapVatCorrection.get(key);
        val = Math.round(val * 100D) / 100D;
      }

      // Keys without a due balance are not checked; Double.compare demands an exact match and also
      // treats 0.0 and -0.0 as different.
      if (mapDueBalance.containsKey(key))
        if (Double.compare(mapDueBalance.get(key), val) != 0)
          _validator.addError(1, "R21", "", _validator.fillParams("mscon_state(@0@): due_balance(@1@) = sum (grand_total) + sum(vat_amount_correction) (@2@)", new Object[] { key, Double.toString(mapDueBalance.get(key)), Double.toString(val) }));
    }
  }

  /**
   * Resets every attribute triple, both lists, the running total and the three maps so the
   * instance can be reused; grd_tot_vat_due has to be zero here because aggregation adds onto it,
   * and rules reading raw _f values then see 0 for attributes never read.
   */
  public void initialization()
  {
    _year = null;
    _year_f = 0;
    _year_ok = false;
    _vat_return_period = null;
    _vat_return_period_f = 0;
    _vat_return_period_ok = false;
    _d_rec = null;
    _d_rec_f = 0;
    _d_rec_ok = false;
    _totalPlata_A = null;
    _totalPlata_A_f = 0;
    _totalPlata_A_ok = false;
    _moes_voes_imp = null;
    _moes_voes_imp_f = 0;
    _moes_voes_imp_ok = false;
    _e_int = null;
    _e_int_f = 0;
    _e_int_ok = false;
    _period_start_date = null;
    _period_start_date_f = null;
    _period_start_date_ok = false;
    _period_end_date = null;
    _period_end_date_f = null;
    _period_end_date_ok = false;
    _nil_vat_return = null;
    _nil_vat_return_f = 0;
    _nil_vat_return_ok = false;
    _currency = null;
    _currency_ok = false;
    _vat_id_no = null;
    _vat_id_no_ok = false;
    _intermediary_id = null;
    _intermediary_id_ok = false;
    _name = null;
    _name_ok = false;
    _grand_total_vat_due = null;
    _grand_total_vat_due_f = 0;
    _grand_total_vat_due_ok = false;
    _vat_return_reference = null;
    _vat_return_reference_ok = false;

    _listaUnicitateStat.clear();
    _listaUnicitateCorectie.clear();

    grd_tot_vat_due = 0D;
    mapGrdTotal.clear();
    mapVatCorrection.clear();
    mapDueBalance.clear();
  }

  /**
   * Checks an id with its two-letter prefix removed: an empty value returns 0 (accepted), only a
   * 9-character value starting with 642 can pass, and anything else returns -1.
   */
  public int checkEUCode(String code)
  {
    int len = code.length();

    if (len == 0)
      return 0;

    if (len == 9 && code.startsWith("642"))
    {
      int val;
      char[] digits;

      // A null result from getBinaryValues rejects the code.
      if ((digits = _validator.getBinaryValues(code)) == null)
        return -1;

      // Weights 8 down to 2 on the first seven digits and 1 on the eighth; the remainder mod 11 is
      // the check value, with 10 mapped to 1, so a weighted sum of 54 gives 54 % 11 = 10, and the
      // ninth digit must then be 1.
      val = (digits[0] * 8) + (digits[1] * 7) + (digits[2] * 6) + (digits[3] * 5) + (digits[4] * 4) + (digits[5] * 3) + (digits[6] * 2) + digits[7];
      val = val % 11;

      if (val == 10)
        val = 1;

      if (val != digits[8])
        return -1;

      return 0;
    }

    return -1;
  }

  /**
   * Same scheme for 10-character values starting with 642, used for IMP VAT ids (prefix IM) and
   * intermediary ids (prefix IN); an empty value returns 0.
   */
  public int checkIMPCode(String code)
  {
    int len = code.length();

    if (len == 0)
      return 0;

    if (len == 10 && code.startsWith("642"))
    {
      int val;
      char[] digits;

      if ((digits = _validator.getBinaryValues(code)) == null)
        return -1;

      // Weights 9 down to 2 on the first eight digits and 1 on the ninth; a sum of 47 gives 47 %
      // 11 = 3, so the tenth digit must be 3.
      val = (digits[0] * 9) + (digits[1] * 8) + (digits[2] * 7) + (digits[3] * 6) + (digits[4] * 5) + (digits[5] * 4) + (digits[6] * 3) + (digits[7] * 2) + digits[8];
      val = val % 11;

      if (val == 10)
        val = 1;

      if (val != digits[9])
        return -1;

      return 0;
    }

    return -1;
  }

  // camp care se formeaza in urma completarii atributelor:
  // - vat_return_reference
  // formatul acestui camp se diferentiaza in functie de:
  // - moes_voes_imp
  public String vatReturnReference()
  {
    // Stays empty when moes_voes_imp is not ok or is outside 1 to 3, and that empty string then
    // replaces the read vat_return_reference.
    String text="";
    String luna;
    long trimestru;
    if(_moes_voes_imp_ok && _moes_voes_imp_f == 1) //pentru scemele RO
    {
      // Integer division turns the month into a quarter number: 9 gives Q3 and 12 gives Q4, while
      // a month such as 7 gives Q2; R3 reports such months for schemas 1 and 2.
      trimestru=_vat_return_period_f/3;
      text="RO"+"/"+_vat_id_no+"/Q"+trimestru+"."+_year;
    }
    if(_moes_voes_imp_ok && _moes_voes_imp_f == 2) //pentru scemele EU
    {
      // Schema 2 builds the same RO/<vat_id_no>/Q<quarter>.<year> form as schema 1.
      trimestru=_vat_return_period_f/3;
      text="RO"+"/"+_vat_id_no+"/Q"+trimestru+"."+_year;
    }
    if(_moes_voes_imp_ok && _moes_voes_imp_f == 3) //pentru scemele IMP
    {
      // One-digit months are padded from the raw string, so period 5 in year 2022 yields
      // RO/<vat_id_no>/M05.2022.
      if(_vat_return_period_f>9)
        luna=_vat_return_period;
      else luna="0"+_vat_return_period;
      text="RO"+"/"+_vat_id_no+"/M"+luna+"."+_year;
    }
    return text;
  }
}
