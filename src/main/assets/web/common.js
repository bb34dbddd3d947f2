// Shared by the asset pages: base styles, bridge access, labels, the "no data" and premium
// boxes and the league table. Load it in <head>, before the page's own <style>.
var I18N = {};

(function () {
  var css = document.createElement('style');
  css.textContent = [
    'body { margin: 0; padding: 6px; font: 12px sans-serif; color: #222; background: #fff; }',
    'h1 { font-size: 14px; margin: 2px 0 6px; }',
    'table { width: 100%; border-collapse: collapse; }',
    'th, td { padding: 4px 2px; text-align: center; border-bottom: 1px solid #e4e4e4; }',
    'th { background: #f2f2f2; font-weight: normal; color: #555; font-size: 11px; }',
    'td.team, th.team { text-align: left; }',
    '.empty, .vip { padding: 24px 0; text-align: center; color: #888; }',
    '.vip button { margin-top: 10px; padding: 8px 20px; font-size: 14px; border: 0;' +
      ' border-radius: 4px; background: #1e6fd9; color: #fff; }'
  ].join('\n');
  document.head.appendChild(css);
})();

// Null when the bridge or the method is missing or the call throws. Bridge methods are
// matched by argument count, so only the arguments given are passed.
function callBridge(name, a, b) {
  try {
    if (!window.AndroidJS || !AndroidJS[name]) return null;
    return a === undefined ? AndroidJS[name]() : AndroidJS[name](a, b);
  } catch (e) { return null; }
}

function parseJson(text) {
  if (text === null || text === undefined || text === '') return null;
  try { return JSON.parse(text); } catch (e) { return null; }
}

function t(key) { return (I18N && I18N[key]) || key.replace(/_/g, ' '); }

function el(tag, text, cls) {
  var e = document.createElement(tag);
  if (text !== undefined && text !== null) e.textContent = String(text);
  if (cls) e.className = cls;
  return e;
}

function noData(root) { root.appendChild(el('div', t('no_data'), 'empty')); }

// Empties #root and reloads the labels. Returns #root, or null (after showing "no data")
// when there is no bridge.
function startPage() {
  var root = document.getElementById('root');
  if (!root) return null;
  root.innerHTML = '';
  I18N = parseJson(callBridge('getI18nJson')) || {};
  if (window.AndroidJS) return root;
  noData(root);
  return null;
}

// True for premium users; otherwise shows the sign-up box and returns false.
function premiumGate(root) {
  if (callBridge('getUserCanViewData') === '1') return true;
  var box = el('div', null, 'vip');
  box.appendChild(el('div', t('vip_only')));
  var btn = el('button', t('sign_up'));
  btn.onclick = function () { try { AndroidJS.startSignup(); } catch (e) {} };
  box.appendChild(btn);
  root.appendChild(box);
  return false;
}

// League pages: data.name as heading, one row per data.rows entry. cols holds
// [label key, field] pairs, the field doubling as the cell class. extra(tr, row), if given,
// finishes each row; row is null for the header row.
function renderLeague(getter, cols, extra) {
  var root = startPage();
  if (!root) return;
  var data = parseJson(callBridge(getter));
  var rows = (data && data.rows instanceof Array) ? data.rows : [];
  if (data && data.name) root.appendChild(el('h1', data.name));
  if (rows.length === 0) return noData(root);

  var table = el('table');
  for (var i = -1; i < rows.length; i++) {
    var r = i < 0 ? null : (rows[i] || {});
    var tr = el('tr');
    for (var j = 0; j < cols.length; j++) {
      var f = cols[j][1];
      tr.appendChild(r ? el('td', r[f], f) : el('th', t(cols[j][0]), f));
    }
    if (extra) extra(tr, r);
    table.appendChild(tr);
  }
  root.appendChild(table);
}
