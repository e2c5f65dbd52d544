{"code": 1, "down": 0, "sdk": 0, "language": 0, "msg": "ok"}
