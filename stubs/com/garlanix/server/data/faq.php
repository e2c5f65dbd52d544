<html><body><h1>Questions and answers</h1><p>Join the U-disk's Wi-Fi, then open the app.</p></body></html>
