package jatx.cryptonote.lib;

public final class R
{
	private R()
	{
	}
}
