/*
 * Reads the totals of one member state and checks them in aggregation. It records the state in the
 * parent D398 for uniqueness (R15) and gives the parent the state's grand total and due balance.
 * Positive balances are added to the parent's grd_tot_vat_due. It then checks that grand_total
 * equals the four VAT totals (R16), and that each VAT total equals the SUPPLY amounts of its kind
 * (R17). The four sum_ fields are filled by the SUPPLY children's aggregation, so R17 is right
 * only after all of them have run, and initialization must zero the sums first.
 */
package ixrovel.v0;

/**
 * Holds one MS tag, the totals of one member state of consumption, in D398's form. aggregation
 * fills the maps of the parent D398 and checks the totals against the SUPPLY tags.
 */
public class MS extends DataObjectRoot
{
  public static final int TAG_COUNT = 1;

  String                _mscon_state;
  boolean               _mscon_state_ok;
  String                _grand_total;
  double                _grand_total_f;
  boolean               _grand_total_ok;
  String                _vat_total_services_msid;
  double                _vat_total_services_msid_f;
  boolean               _vat_total_services_msid_ok;
  String                _vat_total_goods_msid;
  double                _vat_total_goods_msid_f;
  boolean               _vat_total_goods_msid_ok;
  String                _vat_total_services_msest;
  double                _vat_total_services_msest_f;
  boolean               _vat_total_services_msest_ok;
  String                _vat_total_goods_msest;
  double                _vat_total_goods_msest_f;
  boolean               _vat_total_goods_msest_ok;
  String                _due_balance;
  double                _due_balance_f;
  boolean               _due_balance_ok;

  // vat_amount of the SUPPLY tags, summed by trade_type and supply_type.
  double                sum_services_msid;
  double                sum_goods_msid;
  double                sum_services_msest;
  double                sum_goods_msest;

  public MS(ValidatorImpl validator, DataObjectRoot parent)
  {
    super(validator, parent, TAG_COUNT);
  }

  public void checkTag(int idTag)
  {
    startValidation(idTag);

    //mscon_state="DE"
    _mscon_state = _validator.nextAttributeInList(_params._state, "mscon_state", 2, 4, 1);

    _mscon_state_ok = _validator._attributeOK;

    //grand_total="225.00"
    _grand_total = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "grand_total", 1);

    _grand_total_f = _validator._realValue;
    _grand_total_ok = _validator._attributeOK;

    // The four VAT totals are optional. When one is absent the read returns null with _ok still
    // true and a value of 0, so R16 and R17 count it as 0.00.
    _vat_total_services_msid = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "vat_total_services_msid", 0);

    _vat_total_services_msid_f = _validator._realValue;
    _vat_total_services_msid_ok = _validator._attributeOK;

    _vat_total_goods_msid = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "vat_total_goods_msid", 0);

    _vat_total_goods_msid_f = _validator._realValue;
    _vat_total_goods_msid_ok = _validator._attributeOK;

    _vat_total_services_msest = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "vat_total_services_msest", 0);

    _vat_total_services_msest_f = _validator._realValue;
    _vat_total_services_msest_ok = _validator._attributeOK;

    _vat_total_goods_msest = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "vat_total_goods_msest", 0);

    _vat_total_goods_msest_f = _validator._realValue;
    _vat_total_goods_msest_ok = _validator._attributeOK;

    //due_balance="-20.50" may be negative
    _due_balance = _validator.nextAttributeDblPattern(null, null, 12, 2, "due_balance", 0);

    _due_balance_f = _validator._realValue;
    _due_balance_ok = _validator._attributeOK;

    endValidation(idTag);
  }

  public void aggregation(int idTag)
  {
    D398 d398 = (D398) _parent;

    // When the state repeats, R15 is reported but the steps below still run. The later tag's grand
    // total and balance replace the earlier ones in the maps, and a positive balance is added to
    // grd_tot_vat_due a second time.
    if (_mscon_state_ok)
    {
      //R15: mscon_state appears once per declaration
      if (d398._listaUnicitateStat.contains(_mscon_state))
        _validator.addError(1, "R15", "", _validator.fillParams("mscon_state (@0@) must appear only once / mscon_state (@0@) poate aparea o singura data", new Object[] { _mscon_state }));
      else
        d398._listaUnicitateStat.add(_mscon_state);

      // D398 reads these for R13.2 and R21.
      if (_grand_total_ok)
        d398.mapGrdTotal.put(_mscon_state, _grand_total_f);
      // The null test is needed because an absent optional due_balance still reads as ok with 0.
      // Only a balance that is present goes into mapDueBalance.
      if (_due_balance_ok && _due_balance != null)
      {
        d398.mapDueBalance.put(_mscon_state, _due_balance_f);
        // Only amounts owed are summed. Balances of 60.00 for one state and -20.50 for another add
        // just 60.00 to grd_tot_vat_due.
        if (_due_balance_f > 0D)
          d398.grd_tot_vat_due = d398.grd_tot_vat_due + _due_balance_f;
      }
    }

    //R16: grand_total = sum of the four vat totals
    if (_grand_total_ok && _vat_total_services_msid_ok && _vat_total_goods_msid_ok && _vat_total_services_msest_ok && _vat_total_goods_msest_ok)
    {
      double val = _vat_total_services_msid_f + _vat_total_goods_msid_f + _vat_total_services_msest_f + _vat_total_goods_msest_f;
      // Rounding to cents absorbs binary error. For example, 0.10 + 0.20 sums to
      // 0.30000000000000004, which rounds to 0.3 and so equals a grand_total of 0.30.
      val = Math.round(val * 100D) / 100D;
      if (_grand_total_f != val)
        _validator.addError(1, "R16", "", _validator.fillParams("grand_total (@0@) = sum of the vat totals (@1@) / grand_total (@0@) trebuie sa fie suma totalurilor de TVA (@1@)", new Object[] { Double.toString(_grand_total_f), Double.toString(val) }));
    }

    //R17: each vat total = sum of the SUPPLY vat_amount for its trade_type and supply_type
    if (_validator._existsSUPPLY)
    {
      // Each call checks only when its total read as ok. An absent total compares as 0, so SUPPLY
      // amounts with no matching total give R17.
      checkSupplyTotal("vat_total_services_msid", _vat_total_services_msid_ok, _vat_total_services_msid_f, sum_services_msid);
      checkSupplyTotal("vat_total_goods_msid", _vat_total_goods_msid_ok, _vat_total_goods_msid_f, sum_goods_msid);
      checkSupplyTotal("vat_total_services_msest", _vat_total_services_msest_ok, _vat_total_services_msest_f, sum_services_msest);
      checkSupplyTotal("vat_total_goods_msest", _vat_total_goods_msest_ok, _vat_total_goods_msest_f, sum_goods_msest);
    }
  }

  private void checkSupplyTotal(String name, boolean ok, double total, double sum)
  {
    // The sum is rounded the same way as in R16. SUPPLY amounts of 35.00 and 25.50 give 60.5,
    // which matches a total of 60.50.
    sum = Math.round(sum * 100D) / 100D;
    if (ok && total != sum)
      _validator.addError(1, "R17", "", _validator.fillParams("@0@ (@1@) = sum (vat_amount) of SUPPLY (@2@) / @0@ (@1@) trebuie sa fie suma vat_amount din SUPPLY (@2@)", new Object[] { name, Double.toString(total), Double.toString(sum) }));
  }

  public void initialization()
  {
    // Besides the attribute fields, the four SUPPLY sums restart at zero, because
    // SUPPLY.aggregation only ever adds to them.
    _mscon_state = null;
    _mscon_state_ok = false;
    _grand_total = null;
    _grand_total_f = 0;
    _grand_total_ok = false;
    _vat_total_services_msid = null;
    _vat_total_services_msid_f = 0;
    _vat_total_services_msid_ok = false;
    _vat_total_goods_msid = null;
    _vat_total_goods_msid_f = 0;
    _vat_total_goods_msid_ok = false;
    _vat_total_services_msest = null;
    _vat_total_services_msest_f = 0;
    _vat_total_services_msest_ok = false;
    _vat_total_goods_msest = null;
    _vat_total_goods_msest_f = 0;
    _vat_total_goods_msest_ok = false;
    _due_balance = null;
    _due_balance_f = 0;
    _due_balance_ok = false;

    sum_services_msid = 0D;
    sum_goods_msid = 0D;
    sum_services_msest = 0D;
    sum_goods_msest = 0D;
  }
}
