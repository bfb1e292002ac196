package unnamed;

public class hostdns {
	
// CONFIGURAÇÕES DE URL
public static String panelurl = "https://panel.example/api/";

// LINKS DE CONTATO
public static String telegram = "https://t.me/example_channel";
public static String whatsapp = "https://wa.me/5500000000000";

/*
A função api() devolve o endereço de um arquivo dentro da pasta da API do host.
Sempre chame a função apenas com o nome do arquivo entre parenteses.

A função site() devolve o endereço de um arquivo na raiz do host (panelurl sem "api/").
*/

// Configuração de URL

public static String api(String url) {
String apiurl =  panelurl.concat(url);
return apiurl ;
}

public static String playlist() {
String playlist =  panelurl + "playlist.php";
return playlist ;
}

public static String site(String url) {
// remove o "api/" final de panelurl
String site =  panelurl.substring(0,(panelurl.length())-4).concat(url);
return site ;
}

public static String host() {
String site =  site("");
site = site.replace("https://","");
site = site.replace("http://","");
// Removes every slash, so any path left in site("") joins onto the host name.
site = site.replace("/","");
return site ;
}

// Configuração da Live Code

public static String slc_getappuser() {
String reseller =  panelurl +  "ApiRestStudioLiveCode.php";
return reseller ;
}

}
