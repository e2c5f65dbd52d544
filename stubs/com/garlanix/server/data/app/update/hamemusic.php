{"upgradeInfoList": [
  {"version": "3.5", "type": 0, "url": "${server}/app/cloud-3.5.apk", "note": "An earlier release"},
  {"version": "3.6", "type": 0, "url": "${server}/app/cloud.apk", "note": "This release"}
]}
