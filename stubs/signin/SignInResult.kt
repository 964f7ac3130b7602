// Stand-in for the sign-in plugin's call result.
package signin

typealias SignInResult = pigeon.HostMessages.Result
