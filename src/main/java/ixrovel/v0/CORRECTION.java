/*
 * Reads the four attributes of one correction tag and keeps, for each, the raw text, the parsed
 * number where there is one, and whether the read passed. aggregation then does two things with
 * the parent D398. It records each state/period/year key in the parent's set to catch repeats
 * under R20. It also sums the amounts by state into the parent's mapVatCorrection. The parent must
 * be a D398, because aggregation casts it without a check.
 */
package ixrovel.v0;

/**
 * Holds one CORRECTION tag, a correction of an earlier return, in D398's form. aggregation adds
 * the amount onto the parent D398's corrections by state.
 */
public class CORRECTION extends DataObjectRoot
{
  public static final int TAG_COUNT = 1;

  String                _mscon_state_correction;
  boolean               _mscon_state_correction_ok;
  String                _vat_return_correction_period;
  long                  _vat_return_correction_period_f;
  boolean               _vat_return_correction_period_ok;
  String                _year;
  long                  _year_f;
  boolean               _year_ok;
  String                _vat_amount_correction;
  double                _vat_amount_correction_f;
  boolean               _vat_amount_correction_ok;

  public CORRECTION(ValidatorImpl validator, DataObjectRoot parent)
  {
    super(validator, parent, TAG_COUNT);
  }

  public void checkTag(int idTag)
  {
    startValidation(idTag);

    //mscon_state_correction="DE"
    _mscon_state_correction = _validator.nextAttributeInList(_params._state, "mscon_state_correction", 2, 4, 1);

    // Each read leaves its verdict in _validator._attributeOK and the next read resets it, so the
    // verdict must be copied right after its own call.
    _mscon_state_correction_ok = _validator._attributeOK;

    //vat_return_correction_period="6"
    _vat_return_correction_period = _validator.nextAttributeInInterval(1L, 12L, "vat_return_correction_period", 0, 1, 1);

    // The interval read checks the integer against 1..12, so an _ok of true means a month number.
    // maxLength 0 puts no limit on the length of the text.
    _vat_return_correction_period_f = _validator._integerValue;
    _vat_return_correction_period_ok = _validator._attributeOK;

    //year="2021"
    _year = _validator.nextAttributeInInterval(2021L, 2100L, "year", 0, 1, 1);

    // Years 2021 to 2100 pass. A year such as 2020 fails with _ok false, which keeps this
    // correction out of the R20 key.
    _year_f = _validator._integerValue;
    _year_ok = _validator._attributeOK;

    //vat_amount_correction="-20.50" may be negative
    _vat_amount_correction = _validator.nextAttributeDblPattern(null, null, 12, 2, "vat_amount_correction", 1);

    // With both bounds null, any sign passes. The text must still fit 12 integer and 2 decimal
    // digits, so "-20.505" fails.
    _vat_amount_correction_f = _validator._realValue;
    _vat_amount_correction_ok = _validator._attributeOK;

    endValidation(idTag);
  }

  public void aggregation(int idTag)
  {
    D398 d398 = (D398) _parent;

    //R20: state, period and year appear once per declaration
    if (_mscon_state_correction_ok && _vat_return_correction_period_ok && _year_ok)
    {
      // For DE, period 6 and year 2021 the key is "DE/6/2021". The key is built from the parsed
      // longs, so "06" and "6" give the same key.
      String key = _mscon_state_correction + "/" + _vat_return_correction_period_f + "/" + _year_f;
      // A repeat is reported but not stored again. Its amount still goes into the state total
      // below, because that block only needs a valid state and amount.
      if (d398._listaUnicitateCorectie.contains(key))
        _validator.addError(1, "R20", "", _validator.fillParams("the correction for mscon_state_correction, vat_return_correction_period, year (@0@) must appear only once / corectia pentru (@0@) poate aparea o singura data", new Object[] { key }));
      else
        d398._listaUnicitateCorectie.add(key);
    }

    // D398 reads the corrections by state for R13 and R21.
    if (_mscon_state_correction_ok && _vat_amount_correction_ok)
    {
      // A state with no entry yet starts at 0, so amounts -20.50 and 1.00 for DE leave DE at
      // -19.50.
      Double val = d398.mapVatCorrection.get(_mscon_state_correction);
      d398.mapVatCorrection.put(_mscon_state_correction, (val == null ? 0D : val) + _vat_amount_correction_f);
    }
  }

  public void initialization()
  {
    // Returns every field to its unread state: null text, zero value, not ok.
    _mscon_state_correction = null;
    _mscon_state_correction_ok = false;
    _vat_return_correction_period = null;
    _vat_return_correction_period_f = 0;
    _vat_return_correction_period_ok = false;
    _year = null;
    _year_f = 0;
    _year_ok = false;
    _vat_amount_correction = null;
    _vat_amount_correction_f = 0;
    _vat_amount_correction_ok = false;
  }
}
