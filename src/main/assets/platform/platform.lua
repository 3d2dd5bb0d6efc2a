plat_url = "http://127.0.0.1:18080"
